/*
 * Returns true only when the external storage state equals MEDIA_MOUNTED, so a read-only mount
 * gives false.
 */
package app.util;

import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
