/*
 * Hashes strings with the platform MD5 digest and writes the 16-byte result as lower-case hex.
 * Null input or any digest failure gives "".
 */
package com.alnora.ahjhs.happytour.utils;

import java.security.MessageDigest;

/**
 * MD5 digests.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes of text as 32 lower-case hex digits ("" for null).
     */
    public static String getStringMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask is needed because Java bytes are signed. Byte 0xA3 is -93; shifting
                // right by 4 gives -6, and & 0x0f turns that into 10, the digit 'a'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
