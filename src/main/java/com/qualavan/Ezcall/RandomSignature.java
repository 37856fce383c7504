/*
 * Produces and verifies hex signatures for a string. Both sides hash the input plus a fixed salt
 * with MD5 and read the digest as a positive integer. generate multiplies that integer by a random
 * factor, and check accepts any exact multiple from 1 to 15 times it.
 */
package com.qualavan.Ezcall;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RandomSignature {

    private static byte[] md5sum(String s) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(s.getBytes());
        return m.digest();
    }

    // Signature is the salted MD5 of the input multiplied by a random factor 1..15.
    public static String generate(String src) {
        byte[] hash_byte = md5sum(String.valueOf(src) + "<signature-salt>");
        BigInteger bi = new BigInteger(1, hash_byte);
        // Math.random() is in [0,1), so this truncates to a value from 1 to 15; for example, 0.5
        // gives 8.5, which is cast to 8.
        int rand = (int) ((Math.random() * 15.0d) + 1.0d);
        BigInteger prod = bi.multiply(BigInteger.valueOf(rand));
        return prod.toString(16);
    }

    // Valid when the signature is the salted MD5 of the input multiplied by 1..15.
    static Boolean check(String src, String signature) {
        byte[] hash_byte = md5sum(String.valueOf(src) + "<signature-salt>");
        BigInteger bi = new BigInteger(1, hash_byte);
        BigInteger sig_bi = null;
        try {
            sig_bi = new BigInteger(signature, 16);
        } catch (NumberFormatException e) {
            return false;
        }
        // A signature of 8h has remainder 0 and quotient 8, so it passes; non-hex text has already
        // returned false above.
        BigInteger mod = sig_bi.remainder(bi);
        BigInteger factor = sig_bi.divide(bi);
        return mod.compareTo(BigInteger.ZERO) == 0 && factor.compareTo(BigInteger.ONE) >= 0
                && factor.compareTo(BigInteger.valueOf(15)) <= 0;
    }
}
