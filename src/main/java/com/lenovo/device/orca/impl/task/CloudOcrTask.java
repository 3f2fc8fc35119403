/*
 * Runs optical character recognition through a cloud API in two steps. doOcr makes sure the token
 * is live and encodes the image from a file or a bitmap. It then posts the image with
 * submitOcrRequest to get a request id, and polls queryOcrResult until the service reports the
 * result ready. The reply's blocks become Line objects in a TextOcrResult that holds one Region.
 * The nested classes are the Gson shapes of the request and the replies, and the Future kept by
 * enqueue lets cancel interrupt a running poll.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lenovo.device.orca.authentication.EaipAuthenticator;
import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.internal.common.ApiConfig;
import com.lenovo.device.orca.internal.common.HttpHelper;
import com.lenovo.device.orca.internal.common.ImageEncoder;
import com.lenovo.device.orca.internal.common.ModelParamNames;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.Line;
import com.lenovo.device.orca.sdk.model.OCRParams;
import com.lenovo.device.orca.sdk.model.Region;
import com.lenovo.device.orca.sdk.model.TextOcrResult;
import com.lenovo.device.orca.sdk.model.TextType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import lombok.SneakyThrows;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class CloudOcrTask extends AbstractOrcaTask<TextOcrResult> {
    private static final String TAG = "CloudOcrTask";
    private File imageFile;
    private Bitmap bitmap;
    /**
     * Set by enqueue from executor.submit. cancel reads it under this object's lock and cancels it
     * with interruption, which wakes the one-second sleep in the poll loop.
     */
    private Future future = null;
    private ExecutorService executor;
    private OCRParams params;

    public CloudOcrTask(File imageFile, Bitmap bitmap, OCRParams param, ExecutorService executor) {
        this.imageFile = imageFile;
        this.bitmap = bitmap;
        this.executor = executor;
        this.params = param;
    }

    /**
     * Uses the file when it exists and is a regular file, and otherwise the bitmap unless it was
     * recycled. Returns null when neither is usable or encoding throws, and doOcr turns that null
     * into BASE64_ENCODE_ERROR.
     */
    private String encodeImage() {
        try {
            if (imageFile != null && imageFile.exists() && imageFile.isFile())
                return ImageEncoder.encodeFile(imageFile);

            if (bitmap != null && !bitmap.isRecycled())
                return ImageEncoder.encodeBitmap(bitmap);
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private String submitOcrRequest(String token, String domain, String encodedImage) throws OrcaException {
        // serializeNulls keeps the null url in the JSON body. disableHtmlEscaping stops Gson from
        // writing characters such as '=' in the encoded image as unicode escapes.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        HttpURLConnection connection = null;
        OcrRequest request = new OcrRequest();
        request.image = encodedImage;
        request.url = null;
        // The format is sent as jpg whichever source, file or bitmap, was encoded.
        request.imageFormat = "jpg";
        request.language = ModelParamNames.languageCode(params.getOCRLanguage());
        request.textType = ModelParamNames.textTypeName(params.getTextType());

        // HANDWRITING goes to the handwriting endpoint and every other text type to the print
        // endpoint. queryOcrResult makes the same choice, so the request id is polled on the
        // endpoint family that created it.
        String url = ApiConfig.getApiBaseUrl() + ((params.getTextType() == TextType.HANDWRITING) ? ApiConfig.handwritingOcrPath : ApiConfig.printOcrPath);
        try {
            connection = HttpHelper.openConnection2(url, HttpHelper.HttpMethod.POST, 30000, 30000);
            // doOcr passes ApiConfig.getClassBaseUrl() as the domain header, sent along with the
            // current EAIP token.
            connection.setRequestProperty("domain", domain);
            connection.setRequestProperty("token", token);

            OutputStream out = connection.getOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            dataOut.writeBytes(gson.toJson(request));
            dataOut.flush();
            dataOut.close();
            out.close();

            // Success needs two checks, both 200: the HTTP status here and the code field inside
            // the JSON body below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerEngineImpl.getInstance().info(TAG, "ocr task response is " + connection.getResponseCode() + ", msg " + connection.getResponseMessage());
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }
            final StringBuilder body = new StringBuilder();
            {
                // readLine drops line breaks, so the whole body is joined into one string before
                // Gson parses it.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    body.append(line);
                }
                in.close();

                OcrResponse response = gson.fromJson(body.toString(), OcrResponse.class);
                if (response.code != HttpURLConnection.HTTP_OK) {
                    LoggerEngineImpl.getInstance().info(TAG, "ocr task response is " + response.code + ", msg " + response.message);
                    throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
                }
                // The id may still be null or empty here; doOcr rejects that with
                // REQUEST_ID_ERROR.
                return response.requestId;
            }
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
            // Runs on both the return and the throw paths, so the connection is released after
            // every outcome.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Checks only the HTTP status and leaves the body's code to doOcr. There, 200 means done, 1000
     * means not ready, and any other value is an error.
     */
    private OcrResponse queryOcrResult(String token, String domain, String requestId) throws OrcaException {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        HttpURLConnection connection = null;
        LoggerEngineImpl.getInstance().info(TAG, "send getOcrResponse");
        // The id from submitOcrRequest is appended as the request_id query parameter, for example
        // ...?request_id=abc.
        String url = ApiConfig.getApiBaseUrl() + ((params.getTextType() == TextType.HANDWRITING) ? ApiConfig.handwritingOcrResultPath : ApiConfig.printOcrResultPath) + "?request_id=" + requestId;
        try {
            connection = HttpHelper.openConnection2(url, HttpHelper.HttpMethod.GET, 30000, 30000);
            connection.setRequestProperty("domain", domain);
            connection.setRequestProperty("token", token);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerEngineImpl.getInstance().info(TAG, "ocr task response is " + connection.getResponseCode() + ", msg " + connection.getResponseMessage());
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }
            final StringBuilder body = new StringBuilder();
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    body.append(line);
                }
                in.close();
                LoggerEngineImpl.getInstance().info(TAG, "body " + body.toString());
                return gson.fromJson(body.toString(), OcrResponse.class);
            }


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
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * SneakyThrows lets the checked OrcaException escape, although neither doOcr nor computeRemote
     * declares it.
     */
    @SneakyThrows
    private TextOcrResult doOcr() {
        LoggerEngineImpl.getInstance().info(TAG, "doOcr");
        LogCollecter.ocrEntry(true, params);
        // An expired token is refreshed once using the application context. If it is still expired
        // afterwards, the task fails with EAIP_TOKEN_ERROR before any network call.
        if (EaipAuthenticator.isTokenExpired()) {
            EaipAuthenticator.initCloudToken(AndroidContextHolder.getInstance().getContext());
            if (EaipAuthenticator.isTokenExpired())
                throw new OrcaException(OrcaException.ErrorCode.EAIP_TOKEN_ERROR);
        }

        String token = EaipAuthenticator.getToken();
        String encodedImage = encodeImage();

        if (encodedImage == null) {
            throw new OrcaException(OrcaException.ErrorCode.BASE64_ENCODE_ERROR);
        }

        String requestId = submitOcrRequest(token, ApiConfig.getClassBaseUrl(), encodedImage);
        LoggerEngineImpl.getInstance().info(TAG, "ocr task request id is " + requestId);
        if (requestId == null || requestId.isEmpty()) {
            throw new OrcaException(OrcaException.ErrorCode.REQUEST_ID_ERROR);
        }

        // Checked again after the upload, so a cancel during submission stops the task before
        // polling starts.
        if (isCanceled())
            throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);

        OcrResponseData responseData = null;
        try {
            // Makes at most 30 queries, sleeping one second after each not-ready reply, so about
            // 30 seconds of waiting plus request time. If all 30 replies are 1000, responseData
            // stays null and the check after the loop reports JSON_FORMAT_INVALID.
            for (int i = 0; i < 30; i++) {
                if (isCanceled())
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);

                OcrResponse response = queryOcrResult(token, ApiConfig.getClassBaseUrl(), requestId);
                switch (response.code) {
                    case HttpURLConnection.HTTP_OK:
                        responseData = response.data;
                        break;
                    case 1000:
                        // result not ready yet, poll again
                        Thread.sleep(1000);
                        break;
                    default:
                        LoggerEngineImpl.getInstance().info(TAG, "ocr task response is " + response.code + ", msg " + response.message);
                        throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
                }

                // The break inside the switch only leaves the switch, so this second test is what
                // ends the loop on success.
                if (response.code == HttpURLConnection.HTTP_OK)
                    break;
            }

        } catch (OrcaException e) {
            // Rethrown as is, so the catch-all below does not turn cancel and HTTP errors into
            // UNKNOWN.
            throw e;
        } catch (InterruptedException e) {
            // An interrupt, such as the one from cancel's future.cancel(true), restores the
            // interrupt flag and reports the task as canceled.
            Thread.currentThread().interrupt();
            throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
        } catch (Exception e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.UNKNOWN);
        }

        if (responseData == null)
            throw new OrcaException(OrcaException.ErrorCode.JSON_FORMAT_INVALID);

        TextOcrResult result = new TextOcrResult();
        // The full text is the service's ocr_text trimmed, not text built from the blocks.
        result.mFullText = responseData.ocr_text.trim();

        Region region = new Region();
        for (Block block : responseData.block_list) {
            Rect rect;
            // position is read as left, top, right, bottom; fewer than four values give an empty
            // Rect.
            if (block.position.size() >= 4)
                rect = new Rect(block.position.get(0), block.position.get(1), block.position.get(2), block.position.get(3));
            else
                rect = new Rect();

            Line line = new Line(rect, block.text, 0);
            result.mLines.add(line);

            region.mLines.add(line);
            // Line texts are trimmed and appended with no separator, so blocks " Hello " and
            // "world" add "Helloworld".
            region.mOcrText += line.mOcrText.trim();
        }
        // One region is added even when block_list is empty.
        result.mRegions.add(region);
        LoggerEngineImpl.getInstance().info(TAG, " finish doOcr");
        return result;
    }

    @Override
    public void cancel() {
        // The base cancel runs first so the isCanceled checks see it. The Future, if set, is then
        // cancelled with interruption to wake the poll loop's sleep.
        super.cancel();
        synchronized (this) {
            if (future != null)
                future.cancel(true);
        }
    }

    @Override
    public void enqueue(OrcaCallback callback, Object append) throws OrcaException {
        super.enqueue(callback, append);
        // The base enqueue runs before submission, and the returned Future is what cancel
        // interrupts.
        future = executor.submit(this);
    }

    @Override
    public TextOcrResult compute() throws OrcaException {
        // Delegates to the base class's computeWithRetry; computeRemote is the override that holds
        // the cloud round trip.
        return super.computeWithRetry();
    }

    @Override
    public TextOcrResult execute() throws OrcaException {
        return super.execute();
    }

    @Override
    public TextOcrResult computeRemote() {
        return doOcr();
    }

    /**
     * Shape of both the submit reply and the query replies: submit reads requestId, and the poll
     * reads data once code is 200.
     */
    public class OcrResponse {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
        @SerializedName("request_id")
        public String requestId;

        @SerializedName("data")
        public OcrResponseData data;
    }

    public class OcrResponseData {
        @SerializedName("ocr_text")
        public String ocr_text;

        @SerializedName("block_list")
        public ArrayList<Block> block_list;

        private OcrResponseData() {}
    }

    public class Block {
        @SerializedName("text")
        public String text;
        @SerializedName("position")
        public ArrayList<Integer> position;
        @SerializedName("type")
        public String type;

        private Block() {}
    }

    /**
     * Body of the submit POST; the JSON field names come from the SerializedName values.
     */
    public class OcrRequest {
        @SerializedName("image")
        public String image;
        @SerializedName("url")
        public String url;
        @SerializedName("image_format")
        public String imageFormat;
        @SerializedName("language")
        public String language;
        @SerializedName("text_type")
        public String textType;

        private OcrRequest() {}
    }
}
