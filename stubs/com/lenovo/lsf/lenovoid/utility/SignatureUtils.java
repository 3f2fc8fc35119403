// Stand-in for the account SDK (a sign-in service): the hash (SHA-256, hex) of an app's signing certificate.
package com.lenovo.lsf.lenovoid.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {
    public static String hash(byte[] signature) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signature)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
