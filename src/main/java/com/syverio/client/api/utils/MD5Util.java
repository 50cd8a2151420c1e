/*
 * Computes lower-case hex MD5 digests of UTF-8 text or of a file's bytes. Both forms share hex and
 * return "" instead of throwing on any failure.
 */
package com.syverio.client.api.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 as lower-case hex.
 */
public class MD5Util {

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            XGLog.e("md5 failed", e);
            // Callers get "" rather than an exception, so an empty result means the digest could
            // not be made.
            return "";
        }
    }

    /**
     * "" when the file is missing or unreadable.
     */
    public static String md5(File file) {
        // A null path, a missing file or a directory gives "" without opening anything.
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is streamed in 8 KB chunks, so large files are hashed without being loaded
            // into memory at once.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            XGLog.e("md5 of " + file + " failed", e);
            return "";
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff" rather than a
            // longer negative form. %02x pads 10 to "0a", which gives 32 characters for a 16-byte
            // digest.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
