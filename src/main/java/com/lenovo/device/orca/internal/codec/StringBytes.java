/*
 * Encodes strings as UTF-8 bytes, passing null through as null rather than throwing.
 */
package com.lenovo.device.orca.internal.codec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringBytes {

    private static byte[] toBytes(String text, Charset encoding) {
        return text == null ? null : text.getBytes(encoding);
    }

    public static byte[] toUtf8Bytes(String text) {
        return toBytes(text, StandardCharsets.UTF_8);
    }

}
