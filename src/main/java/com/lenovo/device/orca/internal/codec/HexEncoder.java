package com.lenovo.device.orca.internal.codec;

/**
 * Hex text of bytes.
 */
public class HexEncoder {

    /**
     * Two lowercase digits per byte, zero-padded: {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

}
