/*
 * Hashes its first argument with java.security.MessageDigest and returns the digest, passed
 * through p70.a, wrapped in a t4. The optional second and third arguments choose the algorithm and
 * how the input string turns into bytes. If the first argument is m4.h, that same value is
 * returned and nothing is hashed.
 */
package com.google.android.gms.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class l1 extends eb0 {
    // Arguments: input, digest algorithm (MD5 by default), input format ("text" or "base16").
    protected final g4<?> b(n90 state, g4<?>[] args) {
        com.google.android.gms.common.internal.e0.b(true);
        boolean hasArgs = args.length > 0;
        com.google.android.gms.common.internal.e0.b(hasArgs);
        if(args[0] == m4.h) {
            return m4.h;
        }

        String input = db0.d(args[0]);
        String algorithm = "MD5";
        // An absent argument or m4.h keeps the default; e.g. args {"abc"} hashes the bytes of abc
        // with MD5, read as text.
        if(args.length > 1 && args[1] != m4.h) {
            algorithm = db0.d(args[1]);
        }

        String format = "text";
        if(args.length > 2 && args[2] != m4.h) {
            format = db0.d(args[2]);
        }

        byte[] bytes;
        if("text".equals(format)) {
            // getBytes() encodes with the platform default charset.
            bytes = input.getBytes();
        }
        else if("base16".equals(format)) {
            bytes = p70.a(input);
        }
        else {
            // Format names are compared exactly, so "Text" or "hex" end up here.
            throw new RuntimeException("Hash: Unknown input format: " + format);
        }

        try {
            // getInstance takes standard names such as SHA-256; an unknown name lands in the catch
            // below.
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytes);
            return new t4(p70.a(digest.digest()));
        }
        catch(NoSuchAlgorithmException e) {
            throw new RuntimeException("Hash: Unknown algorithm: " + algorithm, e);
        }
    }
}
