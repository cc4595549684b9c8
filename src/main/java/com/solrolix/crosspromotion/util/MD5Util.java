/*
 * Turns a digest's bytes into a lowercase hex string, with a main method that prints the MD5 of a
 * fixed sample text.
 */
package com.solrolix.crosspromotion.util;

import java.security.MessageDigest;

public class MD5Util {
    private MD5Util() {

    }

    public static String getHexDigest(byte[] digest) {
        if (digest != null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x gives two digits per byte and treats negatives as unsigned: 10 becomes "0a"
                // and -1 becomes "ff", so a 16-byte MD5 yields 32 characters.
                sb.append(String.format("%02x", b));
            }

            return sb.toString();
        }
        return null;
    }

    public static void main(String[] args) throws Throwable {
        String content = "asdasdadsasdasadasda";
        MessageDigest msgDigest = MessageDigest.getInstance("MD5");
        byte[] digest = msgDigest.digest(content.getBytes("utf-8"));
        System.out.println(getHexDigest(digest));
    }
}
