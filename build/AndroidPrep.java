// Build step run by exec-maven-plugin in generate-sources: unpacks the Support Library AARs
// listed by dependency:build-classpath (Maven puts no AAR on a class path) and runs aapt, which
// writes R for the app and for the libraries whose code reads their own R.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class AndroidPrep {

    /**
     * args[0] is the project base folder and args[1] is the platform jar passed to aapt with -I.
     * The main list is unpacked before the test list, and both share the seen set. So an AAR named
     * on both lists goes only into target/classes and still adds its resources. A test-only AAR
     * goes into test-classes, and the nulls keep it out of the resource folders and package names.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        unpack(target, "aars-main.txt", target.resolve("classes"), resDirs, packages, seen);
        unpack(target, "aars-test.txt", target.resolve("test-classes"), null, null, seen);
        // -m with -J makes aapt write R sources in package folders under generated-sources/r. The
        // app's own res folder is the first -S. With --auto-add-overlay, resources that only the
        // later library folders define are added rather than rejected.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[1], "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // Makes aapt write an R class under each library package as well, joined with ':'. When no
        // library has resources, an empty value is passed.
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's output to the build log. A non-zero exit fails the build, and the
        // full command goes into the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + cmd);
        }
    }

    /** Unzips each listed AAR not seen before into its own folder and its jars into classes. */
    static void unpack(Path target, String list, Path classes, List<String> resDirs,
                       List<String> packages, Set<String> seen) throws IOException {
        Path listFile = target.resolve(list);
        if (!Files.exists(listFile)) {
            return;
        }
        // The list file holds a single class path string. It is split on the platform's path
        // separator (':' or ';'), and a missing or blank file means there is nothing to unpack.
        String paths = new String(Files.readAllBytes(listFile)).trim();
        if (paths.isEmpty()) {
            return;
        }
        int n = 0;
        for (String aar : paths.split(File.pathSeparator)) {
            // add returns false for a path already handled, whether in this list or the other one,
            // so each AAR is unpacked once.
            if (!seen.add(aar)) {
                continue;
            }
            // n counts only new AARs, so two AARs with the same file name still get different
            // folders. For example, the third new entry of aars-main.txt, a file named design.aar,
            // unpacks to aars/aars-main-2-design.
            Path dir = target.resolve("aars").resolve(list.replace(".txt", "") + "-" + (n++) + "-"
                    + Paths.get(aar).getFileName().toString().replace(".aar", ""));
            unzip(Paths.get(aar), dir);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) {
                jars.add(dir.resolve("classes.jar"));
            }
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    ds.forEach(jars::add);
                }
            }
            // Every jar's entries land directly in the classes folder. With REPLACE_EXISTING, a
            // later jar overwrites a class of the same name from an earlier one.
            for (Path jar : jars) {
                unzip(jar, classes);
            }
            Path res = dir.resolve("res");
            // Only main AARs with a non-empty res folder add resources. Their package name is cut
            // from the manifest text between the first package=" and the next quote.
            if (resDirs != null && Files.isDirectory(res) && res.toFile().list().length > 0) {
                resDirs.add(res.toString());
                String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")));
                int at = manifest.indexOf("package=\"") + 9;
                packages.add(manifest.substring(at, manifest.indexOf('"', at)));
            }
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // After normalize, an entry whose path leaves the target folder is skipped, and so
                // is a directory entry. Folders are created from each file's parent instead.
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into) || e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
