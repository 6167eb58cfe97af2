/*
 * Hashing helpers over the platform MessageDigest and Mac: MD5 of a string as lower-case hex, MD5
 * of a file's bytes read in chunks, and an HMAC keyed with a UTF-8 string.
 */
package com.lorvelix.qdmobile.commonlibrary.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 and HMAC helpers.
 */
public final class DigestUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DigestUtils() {
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask drops sign extension: byte 0xAB is -85, >> 4 gives -6, and & 0x0f gives
                // 10, so 'a', then 'b'; the 16 MD5 bytes make 32 chars.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the file's bytes, or null when the file cannot be read.
     */
    public static byte[] digestBytes(String filePath) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return md.digest();
        } catch (Exception e) {
            // Any failure here, whether opening, reading or a missing algorithm, yields null.
            e.printStackTrace();
            return null;
        } finally {
            // Runs even when opening failed; in is then still null, which close ignores.
            IOUtils.close(in);
        }
    }

    /**
     * HMAC of data (UTF-8) with key (UTF-8) under the given algorithm, e.g. "HmacSHA1".
     */
    public static byte[] getHmacSHA1(String algorithm, String data, String key) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        // The same algorithm name labels the key, and the key's UTF-8 bytes are used as they are.
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), algorithm));
        return mac.doFinal(data.getBytes(UTF_8));
    }
}
