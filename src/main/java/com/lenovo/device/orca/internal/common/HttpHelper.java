/*
 * Wraps HttpURLConnection for two uses: openConnection2 prepares an unconnected JSON request for
 * the caller to write and read, and fetchBitmap downloads and decodes an image in one call.
 * fetchBitmap maps failures to OrcaException codes and disconnects in its finally block.
 */
package com.lenovo.device.orca.internal.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.device.orca.sdk.OrcaException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * HTTP 请求辅助类
 */
public class HttpHelper {

    public static enum HttpMethod {
        GET,
        POST,
    }

    /**
     * Returns the connection without connecting; the request goes out when the caller opens the
     * output stream or asks for the response code, and the caller must disconnect it.
     */
    public static HttpURLConnection openConnection2(String url, HttpMethod method, int connectTimeout, int readTimeout) throws IOException {
        URL connectURL = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) connectURL.openConnection();
        connection.setDoInput(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Connection", "Keep-Alive");

        // Only POST enables output; on a GET connection, asking for the output stream would throw.
        if (method == HttpMethod.POST) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
        } else {
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
        }
        return connection;
    }

    /**
     * Returns what BitmapFactory.decodeStream yields, which is null for bytes that are not a
     * decodable image; no status is checked, so a 4xx or 5xx reply surfaces as IOException from
     * getInputStream.
     */
    public static Bitmap fetchBitmap(String url, int connectTimeout, int readTimeout) throws OrcaException {
        HttpURLConnection httpURLConnection = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            httpURLConnection = (HttpURLConnection) connection;
            httpURLConnection.setDoInput(true);
            httpURLConnection.setConnectTimeout(connectTimeout);
            httpURLConnection.setReadTimeout(readTimeout);

            connection.connect();
            try (InputStream is = connection.getInputStream()) {
                //转换成Bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.ILLEGAL_URL);
        } catch (IOException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.IO_EXCEPTION);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.BITMAP_DECODE_OOM);
        } catch (Exception e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.UNKNOWN);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

}
