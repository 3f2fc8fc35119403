/*
 * Computes SHA-256 digests of UTF-8 strings and returns them as hex, taking a new MessageDigest
 * from getDigest for each call.
 */
package com.lenovo.device.orca.internal.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /**
     * Turns the checked NoSuchAlgorithmException into an unchecked IllegalArgumentException;
     * SHA-256 is a required algorithm on Java platforms, so callers need no try block.
     */
    public static MessageDigest getDigest(String name) {
        try {
            return MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest getSha256Digest() {
        return getDigest("SHA-256");
    }

    public static byte[] sha256(byte[] source) {
        // A fresh instance per call keeps MessageDigest state from being shared between threads.
        MessageDigest md = getSha256Digest();
        byte[] out = md.digest(source);
        return out;
    }

    public static byte[] sha256Bytes(String text) {
        byte[] textBytes = StringBytes.toUtf8Bytes(text);
        return sha256(textBytes);
    }

    public static String sha256Hex(String text) {
        byte[] crypt = sha256Bytes(text);
        return HexEncoder.toHexString(crypt);
    }

}
