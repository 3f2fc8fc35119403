/*
 * Finds question borders in an image through a cloud API, using the same two-step exchange as the
 * OCR task. doBorderDetect makes sure the token is live, encodes the image, and posts it with
 * submitBorderRequest to get a request id. It then polls queryBorderResult until the result is
 * ready. Each returned question position becomes a Border in a BorderResult. The nested classes
 * are the Gson shapes of the request and the replies, and the Future kept by enqueue lets cancel
 * interrupt a running poll.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lenovo.device.orca.authentication.EaipAuthenticator;
import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.internal.common.ApiConfig;
import com.lenovo.device.orca.internal.common.HttpHelper;
import com.lenovo.device.orca.internal.common.ImageEncoder;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.BorderResult;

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

public class QuestionBorderTask extends AbstractOrcaTask<BorderResult> {
    private static final String TAG = QuestionBorderTask.class.getSimpleName();
    private File imageFile;
    private Bitmap bitmap;
    /**
     * Set by enqueue from executor.submit. cancel reads it under this object's lock and cancels it
     * with interruption, which wakes the poll loop's sleep.
     */
    private Future future = null;
    private ExecutorService executor;

    public QuestionBorderTask(File imageFile, Bitmap bitmap, ExecutorService executor) {
        this.imageFile = imageFile;
        this.bitmap = bitmap;
        this.executor = executor;
    }

    /**
     * Uses the file when it exists and is a regular file, and otherwise the bitmap unless it was
     * recycled. Any exception, or no usable source, gives null, which doBorderDetect reports as
     * BASE64_ENCODE_ERROR.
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

    private String submitBorderRequest(String token, String domain, String encodedImage) throws OrcaException {
        // serializeNulls sends url as an explicit JSON null, and disableHtmlEscaping keeps
        // characters such as '=' in the encoded image unescaped.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        HttpURLConnection connection = null;
        BorderRequest request = new BorderRequest();
        request.image = encodedImage;
        request.url = null;
        // Only image, url and format are sent; unlike the OCR request there is no language or text
        // type, and the format is jpg whatever the source.
        request.imageFormat = "jpg";

        // A single fixed endpoint is used, and queryBorderResult polls its matching result path.
        String url = ApiConfig.getApiBaseUrl() + ApiConfig.exbookQuestionsPath;
        try {
            connection = HttpHelper.openConnection2(url, HttpHelper.HttpMethod.POST, 30000, 30000);
            // doBorderDetect passes ApiConfig.getClassBaseUrl() as the domain header along with
            // the EAIP token.
            connection.setRequestProperty("domain", domain);
            connection.setRequestProperty("token", token);

            OutputStream out = connection.getOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            dataOut.writeBytes(gson.toJson(request));
            dataOut.flush();
            dataOut.close();
            out.close();

            // Both the HTTP status here and the code field in the JSON body below must be 200 for
            // the id to be returned.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerEngineImpl.getInstance().info(TAG, "question border task response is " + connection.getResponseCode() + ", msg " + connection.getResponseMessage());
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }
            final StringBuilder body = new StringBuilder();
            {
                // Lines are joined without their line breaks into one string before Gson parses
                // it.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    body.append(line);
                }
                in.close();

                BorderResponse response = gson.fromJson(body.toString(), BorderResponse.class);
                if (response.code != HttpURLConnection.HTTP_OK) {
                    LoggerEngineImpl.getInstance().info(TAG, "question border task response is " + response.code + ", msg " + response.message);
                    throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
                }
                // The id may be null or empty; doBorderDetect turns that into REQUEST_ID_ERROR.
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
            // Runs on every exit path, so the connection is released whether the method returned
            // or threw.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Checks only the HTTP status and returns the parsed reply. The caller decides by its code:
     * 200 done, 1000 not ready, anything else an error.
     */
    private BorderResponse queryBorderResult(String token, String domain, String requestId) throws OrcaException {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        HttpURLConnection connection = null;
        LoggerEngineImpl.getInstance().info(TAG, "send getOcrResponse");
        // The request id travels as the request_id query parameter, for example
        // ...?request_id=abc.
        String url = ApiConfig.getApiBaseUrl() + ApiConfig.exbookQuestionsResultPath + "?request_id=" + requestId;
        try {
            connection = HttpHelper.openConnection2(url, HttpHelper.HttpMethod.GET, 30000, 30000);
            connection.setRequestProperty("domain", domain);
            connection.setRequestProperty("token", token);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerEngineImpl.getInstance().info(TAG, "question border task response is " + connection.getResponseCode() + ", msg " + connection.getResponseMessage());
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
                return gson.fromJson(body.toString(), BorderResponse.class);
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
     * SneakyThrows lets the checked OrcaException leave this method and computeRemote without a
     * throws clause.
     */
    @SneakyThrows
    private BorderResult doBorderDetect() {
        LoggerEngineImpl.getInstance().info(TAG, "doQuestionBorderDetect");
        // An expired token is refreshed once. If it is still expired, the task fails with
        // EAIP_TOKEN_ERROR before encoding or any request.
        if (EaipAuthenticator.isTokenExpired()) {
            EaipAuthenticator.initCloudToken(com.lenovo.device.orca.internal.common.AndroidContextHolder.getInstance().getContext());
            if (EaipAuthenticator.isTokenExpired())
                throw new OrcaException(OrcaException.ErrorCode.EAIP_TOKEN_ERROR);
        }
        String token = EaipAuthenticator.getToken();
        String encodedImage = encodeImage();

        if (encodedImage == null) {
            throw new OrcaException(OrcaException.ErrorCode.BASE64_ENCODE_ERROR);
        }

        String requestId = submitBorderRequest(token, ApiConfig.getClassBaseUrl(), encodedImage);
        LoggerEngineImpl.getInstance().info(TAG, "question border task request id is " + requestId);
        if (requestId == null || requestId.isEmpty()) {
            throw new OrcaException(OrcaException.ErrorCode.REQUEST_ID_ERROR);
        }

        // Checked after the upload so a cancel during submission skips polling entirely.
        if (isCanceled())
            throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);

        BorderData responseData = null;
        try {
            // Makes up to 30 queries, sleeping one second after each not-ready reply. If every
            // reply is 1000, responseData stays null and the task ends with JSON_FORMAT_INVALID
            // after the loop.
            for (int i = 0; i < 30; i++) {
                if (isCanceled())
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);

                BorderResponse response = queryBorderResult(token, ApiConfig.getClassBaseUrl(), requestId);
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

                // The break in the switch leaves only the switch; this test is what stops polling
                // once the result arrived.
                if (response.code == HttpURLConnection.HTTP_OK)
                    break;
            }

        } catch (OrcaException e) {
            // Rethrown unchanged so cancel and HTTP errors keep their codes instead of becoming
            // UNKNOWN from the catch-all.
            throw e;
        } catch (InterruptedException e) {
            // An interrupt, such as the one from future.cancel(true) in cancel, restores the
            // interrupt flag and is reported as a cancel.
            Thread.currentThread().interrupt();
            throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
        } catch (Exception e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.UNKNOWN);
        }

        if (responseData == null)
            throw new OrcaException(OrcaException.ErrorCode.JSON_FORMAT_INVALID);

        // The list is created before the loop, so a reply with no questions yields an empty list
        // rather than none.
        BorderResult result = new BorderResult();
        result.borderList = new ArrayList<>();
        for (Question question : responseData.questions) {
            Rect rect;
            // Position is read as left, top, right, bottom, as in the OCR task. Fewer than four
            // values give an empty Rect, which makes a border at the origin.
            if (question.position.size() >= 4)
                rect = new Rect(question.position.get(0), question.position.get(1), question.position.get(2), question.position.get(3));
            else
                rect = new Rect();
            // Each question gives one Border holding only its rectangle, in the order the service
            // listed them.
            result.borderList.add(new Border(rect));
        }
        // True when at least one question came back, even if its rectangle is empty. Three
        // questions give true, and zero give false.
        result.isBorderDetected = !result.borderList.isEmpty();
        LoggerEngineImpl.getInstance().info(TAG, " finish doQuestionBorderDetect");
        return result;
    }

    @Override
    public void cancel() {
        // The base cancel runs first so the isCanceled checks see it. The Future, if set, is then
        // cancelled with interruption.
        super.cancel();
        synchronized (this) {
            if (future != null)
                future.cancel(true);
        }
    }

    @Override
    public void enqueue(OrcaCallback callback, Object append) throws OrcaException {
        super.enqueue(callback, append);
        // The base enqueue runs before submission, and the Future is stored for cancel.
        future = executor.submit(this);
    }

    @Override
    public BorderResult compute() throws OrcaException {
        // Delegates to the base class's computeWithRetry; the cloud round trip lives in
        // computeRemote.
        return super.computeWithRetry();
    }

    @Override
    public BorderResult execute() throws OrcaException {
        return super.execute();
    }

    @Override
    public BorderResult computeRemote() {
        return doBorderDetect();
    }

    /**
     * Shape shared by the submit reply and the poll replies: submit reads requestId, and the poll
     * reads data once code is 200.
     */
    public class BorderResponse {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
        @SerializedName("request_id")
        public String requestId;
        @SerializedName("data")
        public BorderData data;
    }

    public class BorderData {
        @SerializedName("questions")
        public ArrayList<Question> questions;

        private BorderData() {}
    }

    /**
     * Only the position array is read from each question; it is expected as left, top, right,
     * bottom.
     */
    public class Question {
        @SerializedName("position")
        public ArrayList<Integer> position;

        private Question() {}
    }

    /**
     * Body of the submit POST, with wire names taken from the SerializedName values.
     */
    public class BorderRequest {
        @SerializedName("image")
        public String image;
        @SerializedName("url")
        public String url;
        @SerializedName("image_format")
        public String imageFormat;

        private BorderRequest() {}
    }
}
