/*
 * String and byte helpers for the analytics code: zlib-format Deflate compression at the best
 * level, URL encoding that writes spaces as %20, mapping built-in event names to level LV0,
 * checking that every host in a list uses https, and replacing characters outside a small set.
 * Failures while closing the stream, encoding or replacing are logged through LogHelper under the
 * tag field, and the method still returns a value rather than throwing. HEX_DIGITS holds the
 * sixteen uppercase hexadecimal digits.
 */
package analytics3;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.Deflater;

public final class StringUtils {
    public static final String tag = "za.a";
    public final static char HEX_DIGITS[] =
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * compress bytes using Deflater
     */
    public static byte[] compress(byte[] input) {
        // Null input gives null and empty input gives an empty array, so no Deflater is created
        // for either.
        if (input == null) {
            return null;
        }
        if (input.length == 0) {
            return new byte[0];
        }

        byte[] output = null;
        Deflater compresser = new Deflater();
        compresser.setLevel(Deflater.BEST_COMPRESSION);
        compresser.setInput(input);
        // finish must come before the loop; without it finished() never turns true once the input
        // is used up, and the loop would not end.
        compresser.finish();
        // The input length is only an initial capacity; the stream grows when the compressed
        // output is larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
        byte[] buf = new byte[1024];
        while (!compresser.finished()) {
            int i = compresser.deflate(buf);
            bos.write(buf, 0, i);
        }
        try {
            bos.close();
        } catch (IOException e) {
            LogHelper.error(tag, "exception when close output stream. " + e.getMessage());
        }
        // end frees the Deflater's native memory and runs only after the loop has drained all
        // output.
        compresser.end();
        output = bos.toByteArray();

        return output;
    }

    /**
     * using URLEncoder to encode string. The difference is that URLEncoder
     * encodes " " to "+" while we encode it into %20
     */
    public static String urlEncode(String str) {
        String encodedStr = str;
        try {
            // Null becomes an empty string; "a b+c" encodes to "a+b%2Bc" and then to "a%20b%2Bc",
            // since a literal plus is already %2B before the replace.
            encodedStr = (str != null) ? (URLEncoder.encode(str, "UTF-8").replace("+", "%20")) : ("");
        } catch (UnsupportedEncodingException e) {
            LogHelper.error(tag, "exception when encode, str is: " + str);
        }
        return encodedStr;
    }

    /**
     * Returns LV0 for the built-in event names, otherwise the given level.
     */
    public static DbConfig.SessionState.Level resolveEventLevel(final String name, final DbConfig.SessionState.Level level) {
        // Comparing against the literal keeps a null name from throwing; null falls through and
        // returns the given level.
        if ("__APPINFO__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__DETECT__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__DURA__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__FEEDBACK__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__INITIAL__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__SDKTHROWABLE__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__THROWABLE__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__USERACTION__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__NEWUA__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__PAGEVIEW__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        } else if ("__ANR__".equals(name)) {
            return DbConfig.SessionState.Level.LV0;
        }
        return level;
    }

    public static boolean areAllHttps(String[] hosts) {
        for (String host : hosts) {
            if (TextUtils.isEmpty(host)) { return false; }
            if (!host.startsWith("https://")) { return false; }
        }
        return true;
    }

    /**
     * Replaces every character outside a small safe set with '?'
     */
    public static String sanitize(String value) {
        // Null and empty input both yield an empty string, never null.
        if (value == null || value.length() == 0) { return ""; }
        try{
            // Allowed are digits, letters, space and / ( ) : , ; * + = _ . - with the hyphen last
            // so it is literal; "a#b" followed by a newline becomes "a?b?".
            value = value.replaceAll("[^0-9a-zA-Z /():,;*+=_.-]", "?");
        }catch(Exception e){
            LogHelper.error(tag, "exception when replace, str is: " + value);
        }
        return value;
    }
}
