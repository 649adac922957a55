/*
 * Drives the hash function through run and hash with arguments in the order input, algorithm name,
 * input format, and compares hex digests. It also checks that m4.h input comes back as the same
 * object and checks the error messages for bad calls.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.*;

import org.junit.Test;

public class L1Test {
    private static g4<?> run(g4<?>... args) { return new l1().b(new n90(), args); }
    private static String hash(g4<?>... args) { return (String) run(args).b(); }
    private static t4 s(String v) { return new t4(v); }

    @Test public void hashesTextWithMd5ByDefaultOrNamedAlgorithm() {
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(md5, hash(s("abc")));
        // m4.h in both the algorithm and format positions must give the same digest as leaving
        // both out.
        assertEquals(md5, hash(s("abc"), m4.h, m4.h));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hash(s("abc"), s("SHA-1"), s("text")));
    }

    @Test public void readsBase16Input() {
        assertEquals(hash(s("abc")), hash(s("616263"), m4.h, s("base16")));
        // C3BF is the UTF-8 encoding of U+00FF, so plain text input is hashed as its UTF-8 bytes.
        assertEquals(hash(s("\u00ff")), hash(s("C3BF"), s("MD5"), s("base16")));
    }

    @Test public void returnsUndefinedUnchanged() {
        assertSame(m4.h, run(m4.h, s("no such"), s("format")));
    }

    @Test public void throwsForNoArgsOrUnknownFormatOrAlgorithm() {
        assertThrows(IllegalArgumentException.class, () -> run());
        assertEquals("Hash: Unknown input format: hex",
                assertThrows(RuntimeException.class, () -> hash(s("ab"), m4.h, s("hex"))).getMessage());
        assertEquals("Hash: Unknown algorithm: NOPE",
                assertThrows(RuntimeException.class, () -> hash(s("ab"), s("NOPE"))).getMessage());
    }
}
