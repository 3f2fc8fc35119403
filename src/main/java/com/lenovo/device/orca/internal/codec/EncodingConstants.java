package com.lenovo.device.orca.internal.codec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets the codec helpers encode text with.
 */
public class EncodingConstants {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

}
