/*
 * Runs a cloud handwriting-erasing job for one image and returns the cleaned image as a Bitmap.
 * computeRemote first makes sure an EAIP token is valid and Base64-encodes the file or bitmap. It
 * then posts the image with the enhance type to get a request id and polls the result endpoint
 * while the server reports code 1000. Last, it downloads the bitmap from result_url. enqueue
 * submits the task to the executor and keeps its Future, so cancel() can interrupt the worker;
 * cancellation is also checked before each poll. Each failing stage is reported as an
 * OrcaException with its own error code.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;

import com.lenovo.device.orca.authentication.EaipAuthenticator;
import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.internal.common.ApiConfig;
import com.lenovo.device.orca.internal.common.HttpHelper;
import com.lenovo.device.orca.internal.common.ImageEncoder;
import com.lenovo.device.orca.internal.common.ModelParamNames;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.EnhanceType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import lombok.SneakyThrows;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class CloudHandwritingErasingTask extends AbstractOrcaTask<Bitmap> {
    private ExecutorService executor;
    private File file;
    private Bitmap bitmap;
    private EnhanceType enhanceType;
    /**
     * Set by enqueue and read by cancel() under the object lock. For a task that was never
     * enqueued it stays null, and cancel() has nothing to interrupt.
     */
    private Future future = null;
    private static final String TAG = CloudHandwritingErasingTask.class.getSimpleName();

    public CloudHandwritingErasingTask(File file,
                                       Bitmap bitmap, EnhanceType enhanceType, ExecutorService executor) {
        this.file = file;
        this.bitmap = bitmap;
        this.executor = executor;
        this.enhanceType = enhanceType;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (this) {
            if (future != null) {
                // Interrupting the worker also ends a Thread.sleep in the polling loop; that
                // interruption surfaces as ErrorCode.TASK_IS_CANCELED.
                future.cancel(true);
            }
        }
    }

    @Override
    public void enqueue(OrcaCallback callback, Object userTag)
            throws OrcaException {
        // The superclass call runs before submission, so if it throws, no work has been handed to
        // the executor.
        super.enqueue(callback, userTag);
        this.future = executor.submit(this);
    }

    @Override
    public Bitmap compute() throws OrcaException {
        return super.computeWithRetry();
    }

    @Override
    public Bitmap execute() throws OrcaException {
        return super.execute();
    }

    @Override
    public Bitmap computeRemote() {
        return doHandwritingErasing();
    }

    /**
     * Posts {image, url, image_format "jpg", enhance_type} with domain and token headers and
     * returns the server's request_id. Both the HTTP status and the code inside the body must be
     * 200; otherwise it throws HTTP_ERROR. A malformed URL maps to ILLEGAL_URL, I/O failures to
     * IO_EXCEPTION and unparsable JSON to JSON_FORMAT_INVALID.
     */
    private String submitErasingRequest(String token, String domain, String imageData)
            throws OrcaException {
        HttpURLConnection conn = null;
        // serializeNulls makes "url":null appear in the body. disableHtmlEscaping keeps characters
        // such as '=' in Base64 padding from being written as unicode escapes.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        String requestId;
        ErasingRequest erasingRequest = new ErasingRequest();
        erasingRequest.image = imageData;
        erasingRequest.url = null;
        erasingRequest.imageFormat = "jpg";
        erasingRequest.enhanceType = ModelParamNames.enhanceTypeName(this.enhanceType);
        String apiUrl = ApiConfig.getApiBaseUrl() + ApiConfig.handwritingErasingPath;

        try {
            conn =
                    HttpHelper.openConnection2(apiUrl, HttpHelper.HttpMethod.POST, 30000,
                            30000);
            conn.setRequestProperty("domain", domain);
            conn.setRequestProperty("token", token);
            OutputStream out = conn.getOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            // writeBytes keeps only the low byte of each char, so the body is correct only for
            // single-byte characters; the Base64 image data is ASCII.
            dos.writeBytes(gson.toJson(erasingRequest));
            dos.flush();
            dos.close();
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerEngineImpl.getInstance().info(TAG, "question border task response is "
                        + conn.getResponseCode() + ", msg " + conn.getResponseMessage());
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }

            StringBuilder sb = new StringBuilder();
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            ErasingResponse erasingResponse = gson
                    .fromJson(sb.toString(), ErasingResponse.class);
            // The service reports its own status in the JSON body, separately from the HTTP status
            // checked above.
            if (erasingResponse.code != HttpURLConnection.HTTP_OK) {
                LoggerEngineImpl.getInstance().info(TAG, "handwriting erasing task response is "
                        + erasingResponse.code + ", msg " + erasingResponse.message);
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }
            requestId = erasingResponse.requestId;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.ILLEGAL_URL);
        } catch (IOException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.IO_EXCEPTION);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.JSON_FORMAT_INVALID);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return requestId;
    }

    /**
     * Sends a GET for the given request id with the same headers and returns the parsed body. Only
     * the HTTP status is checked here; doHandwritingErasing interprets the body code: 200 means
     * done, 1000 means still pending, and anything else is an error.
     */
    private ErasingResponse fetchErasingResult(String token, String domain, String requestId)
            throws OrcaException {
        HttpURLConnection conn = null;
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        ErasingResponse hwErasingResponse;
        LoggerEngineImpl.getInstance().info(TAG, "send getHwErasingResponse");

        String apiUrl =
                ApiConfig.getApiBaseUrl() + ApiConfig.handwritingErasingResultPath + "?request_id=" +
                        requestId;
        try {
            conn =
                    HttpHelper.openConnection2(apiUrl, HttpHelper.HttpMethod.GET, 30000,
                            30000);
            conn.setRequestProperty("domain", domain);
            conn.setRequestProperty("token", token);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerEngineImpl.getInstance().info(TAG, "handwriting erasing task response is "
                        + conn.getResponseCode() + ", msg " + conn.getResponseMessage());
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }

            StringBuilder sb = new StringBuilder();
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            LoggerEngineImpl.getInstance().info(TAG, "body " + sb.toString());
            hwErasingResponse = gson
                    .fromJson(sb.toString(), ErasingResponse.class);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.ILLEGAL_URL);
        } catch (IOException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.IO_EXCEPTION);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.JSON_FORMAT_INVALID);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return hwErasingResponse;
    }

    @SneakyThrows
    private Bitmap doHandwritingErasing() {
        LoggerEngineImpl.getInstance().info(TAG, "doHandwritingErasing");

        // The token is refreshed at most once; if it is still expired afterwards, the task fails
        // with EAIP_TOKEN_ERROR.
        if (EaipAuthenticator.isTokenExpired()) {
            EaipAuthenticator.initCloudToken(AndroidContextHolder.getInstance().getContext());
            if (EaipAuthenticator.isTokenExpired()) {
                throw new OrcaException(OrcaException.ErrorCode.EAIP_TOKEN_ERROR);
            }
        }
        String token = EaipAuthenticator.getToken();
        // Null means neither the file nor the bitmap could be used, or encoding failed.
        String imageData = readImageBase64();
        if (imageData == null) {
            throw new OrcaException(OrcaException.ErrorCode.BASE64_ENCODE_ERROR);
        }
        String requestId = submitErasingRequest(token,
                ApiConfig.getClassBaseUrl(), imageData);
        LoggerEngineImpl.getInstance().info(TAG, "handwriting erasing task request id is " + requestId);
        if (requestId == null || requestId.isEmpty()) {
            throw new OrcaException(OrcaException.ErrorCode.REQUEST_ID_ERROR);
        }

        // Checked between submitting and polling, so a task canceled during the upload makes no
        // poll requests.
        if (isCanceled()) {
            throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
        }
        ErasingResponse response;
        HwErasingResponseData erasingResponseData = null;
        // Allows at most 30 polls with a one-second sleep after each pending reply, about 30
        // seconds plus request time. If all 30 replies are 1000, the loop ends with no data and
        // the null check below throws JSON_FORMAT_INVALID.
        int maxRetries = 30;
        try {
            for (int i = 0; i < maxRetries; i++) {
                if (isCanceled()) {
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
                }

                response = fetchErasingResult(token,
                        ApiConfig.getClassBaseUrl(), requestId);
                switch (response.code) {
                    case HttpURLConnection.HTTP_OK:
                        erasingResponseData = response.data;
                        // This break only leaves the switch; the break after the switch then
                        // leaves the loop.
                        break;

                    // still processing, poll again
                    case 1000:
                        Thread.sleep(1000);
                        // continue skips the loop-ending break, so the next iteration polls again.
                        continue;

                    default:
                        LoggerEngineImpl.getInstance().info(TAG, "handwriting erasing task response is "
                                + response.code + ", msg " + response.message);
                        throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
                }
                break;
            }
        } catch (OrcaException e) {
            throw e;
        } catch (InterruptedException e) {
            // Restores the interrupt flag; an interrupt comes from cancel() stopping the sleep.
            Thread.currentThread().interrupt();
            throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
        } catch (Exception e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.UNKNOWN);
        }
        // Also reached when a 200 reply carries no data object.
        if (erasingResponseData == null) {
            throw new OrcaException(OrcaException.ErrorCode.JSON_FORMAT_INVALID);
        }
        Bitmap bitmap;
        LoggerEngineImpl.getInstance().info(TAG, "getBitmapFromURL, src "
                + erasingResponseData.result_url);
        // Downloads the result with 30-second connect and read timeouts; the returned Bitmap comes
        // straight from HttpHelper.
        bitmap = HttpHelper.fetchBitmap(erasingResponseData.result_url, 30000, 30000);
        LoggerEngineImpl.getInstance().info(TAG, " finish doHandwritingErasing");
        return bitmap;
    }

    /**
     * A readable file takes priority over the bitmap, and a recycled bitmap is skipped. Any
     * exception during encoding is swallowed and turned into null, which the caller reports as
     * BASE64_ENCODE_ERROR.
     */
    private String readImageBase64() {
        try {
            if (file != null && file.exists() && file.isFile()) {
                return ImageEncoder.encodeFile(file);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                return ImageEncoder.encodeBitmap(bitmap);
            }

            return null;
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Used for both replies: the submit reply fills request_id, and the poll reply fills data.
     */
    public class ErasingResponse {
        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        @SerializedName("request_id")
        public String requestId;

        @SerializedName("data")
        public HwErasingResponseData data;

    }

    public class ErasingRequest {
        @SerializedName("image")
        public String image;
        @SerializedName("url")
        public String url;
        @SerializedName("image_format")
        public String imageFormat;
        @SerializedName("enhance_type")
        public String enhanceType;

        /**
         * The private constructor still lets the enclosing task build the request in
         * submitErasingRequest.
         */
        private ErasingRequest(){

        }
    }

    public class HwErasingResponseData {
        @SerializedName("result_image")
        public String result_image;

        @SerializedName("result_url")
        public String result_url;

        @SerializedName("image_format")
        public String image_format;

        @SerializedName("enhance_type")
        public String enhance_type;

        private HwErasingResponseData() {
        }
    }

}
