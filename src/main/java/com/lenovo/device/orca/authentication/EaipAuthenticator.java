/*
 * Obtains a cloud auth token for the device and caches it in memory and in the eaip_authenticate
 * preferences. initCloudToken first loads any stored token into the static cachedToken and reuses
 * it while more than an hour of validity remains. Otherwise it posts to the rnd-code endpoint for
 * a random value and key, hashes the built-in secret with that value, and posts a login request
 * that carries the key as a header. It then persists the returned token. getToken reads only the
 * in-memory cache, so it returns null until a load or save has filled it with a valid token.
 */
package com.lenovo.device.orca.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.device.orca.internal.codec.DigestUtil;
import com.lenovo.device.orca.internal.common.ApiConfig;
import com.lenovo.device.orca.internal.common.HttpHelper;
import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.sdk.OrcaException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Locale;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * EAIP鉴权处理类
 */
public class EaipAuthenticator {

    private final static String logTag = "a";

    private static final String account;

    private static final String accessSecret;

    private static final String appId;

    private static final String deviceType;

    static {
        // Filled once at class initialization; each getter passes its literal through
        // reverseRotate and then hexToString, so a malformed literal would make class loading fail
        // before any method runs.
        account = getAccount();
        accessSecret = getAccessSecret();
        appId = getAppId();
        deviceType = getDeviceType();
    }

    private static TokenInfo cachedToken = null;

    /**
     * Returns a stable per-install id: the first call stores a random UUID under device_id, and
     * later calls return the stored value, so login sends the same deviceId across restarts until
     * app data is cleared.
     */
    private static String getDeviceId(Context context) {
        String key = "device_id";
        SharedPreferences sharedPreferences = context.getSharedPreferences("eaip_authenticate", Context.MODE_PRIVATE);
        if(!sharedPreferences.contains(key)) {
            String deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, deviceId);
            editor.commit();
        }
        return sharedPreferences.getString(key, null);
    }

    /**
     * 获取云端鉴权token
     * @param context Android context
     * @return 初始化成功或失败
     */
    public static boolean initCloudToken(Context context) {
        // 获取token缓存，并判断是否存在可重用token
        LoggerEngineImpl.getInstance().info(logTag, "initCloudToken start.");
        // Reloading overwrites every in-memory field from preferences, so the persisted copy
        // decides whether a token can be reused.
        loadCachedToken(context);
        // Reuse is allowed only while more than one hour of validity remains; see isTokenExpired.
        if (!isTokenExpired()) {
            LoggerEngineImpl.getInstance().info(logTag, "initCloudToken success, reuse token!");
            return true;
        }

        // 无可重用token，请求token
        TokenInfo newToken;
        try {
            // The random code must come first, because its rndValue salts the hashed secret and
            // its rndKey goes into the login header.
            RndCodeResponse rndCodeResponse = requestRndCode();
            newToken = requestToken(rndCodeResponse, getDeviceId(context));
        } catch (OrcaException e) {
            e.printStackTrace();
            LoggerEngineImpl.getInstance().error(logTag, e.getLocalizedMessage());
            return false;
        }
        // Persisting here lets a later initCloudToken reuse the token; saveToken also replaces the
        // in-memory cache.
        saveToken(context, newToken);
        LoggerEngineImpl.getInstance().info(logTag, "initCloudToken success, obtain new token!");
        return true;
    }

    /**
     * 获取云端鉴权token
     * @return 云端鉴权token
     */
    public static String getToken() {
        // Returns null both when nothing is loaded and when less than an hour remains, so callers
        // must run initCloudToken to get a usable token.
        if (isTokenExpired()) {
            return null;
        } else {
            return cachedToken.token;
        }
    }

    /**
     * Missing keys default to null or 0, which isTokenExpired treats as expired; an existing
     * TokenInfo object is reused and its fields overwritten.
     */
    private static void loadCachedToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("eaip_authenticate", Context.MODE_PRIVATE);
        if (cachedToken == null) {
            cachedToken = new TokenInfo();
        }
        cachedToken.token = sharedPreferences.getString("token", null);
        cachedToken.tokenExpire = sharedPreferences.getLong("token_expire", 0);
        cachedToken.refreshToken = sharedPreferences.getString("refresh_token", null);
        cachedToken.refreshExpire = sharedPreferences.getLong("refresh_expire", 0);
        cachedToken.createTime = sharedPreferences.getLong("create_time", 0);
    }

    /**
     * tokenExpire is read as absolute epoch milliseconds. Example: tokenExpire = now + 5,400,000
     * leaves 1.5 hours, not below 3,600,000, so it is reused; now + 1,800,000 counts as expired,
     * as does any time already passed, which gives a negative remainder.
     */
    public static boolean isTokenExpired() {
        if (cachedToken == null || cachedToken.token == null || cachedToken.tokenExpire <= 0) {
            return true;
        }
        long expireTime = cachedToken.tokenExpire - System.currentTimeMillis();
        boolean isExpired = expireTime < 3600000; // toke剩余有效期时长小于1小时，不作重用
        return isExpired;
    }

    /**
     * Writes all five fields under the same keys loadCachedToken reads, so renaming a key means
     * changing both methods.
     */
    private static void saveToken(Context context, TokenInfo tokenInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("eaip_authenticate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", tokenInfo.token);
        editor.putString("refresh_token", tokenInfo.refreshToken);
        editor.putLong("create_time", tokenInfo.createTime);
        editor.putLong("token_expire", tokenInfo.tokenExpire);
        editor.putLong("refresh_expire", tokenInfo.refreshExpire);
        editor.commit();
        // Swapping the reference after commit lets getToken see the new token without a reload.
        cachedToken = tokenInfo;
    }

    // 混淆参数值的相关处理方法
    private static String hexToString(String obString) {
        // Each pair of hex digits becomes one char by its numeric value, e.g. "4142" gives "AB";
        // an odd trailing digit is ignored because the loop stops at length - 1, and a non-hex
        // pair throws NumberFormatException.
        StringBuilder sbName = new StringBuilder();
        for (int index = 0; index < obString.length() - 1; index += 2) {
            //16进制转换int--》ACASIC码-->转换char--》转换String
            String sTemp = obString.substring(index, index + 2);
            int i = Integer.parseInt(sTemp, 16);
            char a = (char) i;
            //将字符添加至StringBuilder中
            sbName.append(a);
        }
        return sbName.toString();
    }

    /**
     * Reverses the text, then moves its last four characters to the front: "abcdef" reverses to
     * "fedcba", and the tail "dcba" plus the head "fe" gives "dcbafe". Text of four characters or
     * fewer is only reversed.
     */
    private static String reverseRotate(String text) {
        if (text.length() > 4) {
            StringBuilder sb = new StringBuilder(text).reverse();
            String left = sb.substring(sb.length() - 4);
            String right = sb.substring(0, sb.length() - 4);
            return left + right;
        }
        return new StringBuilder(text).reverse().toString();
    }

    /**
     * The order reverseRotate then hexToString must be kept, since hex-decoding before rotating
     * would pair different digits.
     */
    private static String getAppId() {
        String prefix = "d6374696f62746e616f52756e6e6163637f5472716";
        prefix = reverseRotate(prefix);
        return hexToString(prefix);
    }

    private static String getDeviceType() {
        String prefix = "e61656e6f68607d24696f62746";
        prefix = reverseRotate(prefix);
        return hexToString(prefix);
    }

    private static String getAccount() {
        String prefix = "d6359616b696c42756e6e6163635472716";
        prefix = reverseRotate(prefix);
        return hexToString(prefix);
    }

    private static String getAccessSecret() {
        String prefix = "c634332313373716";
        prefix = reverseRotate(prefix);
        return hexToString(prefix);
    }

    /**
     * Parsed from the data object of the rnd-code reply; rndValue salts the secret hash and rndKey
     * is sent back as a header on login.
     */
    public static class RndCodeResponse {
        @SerializedName("rndValue")
        public String rndValue;
        @SerializedName("rndKey")
        public String rndKey;

        private RndCodeResponse() {}
    }

    /**
     * Serialized as the login body; with serializeNulls, a null field is sent as an explicit JSON
     * null rather than left out.
     */
    public static class LoginRequest {
        @SerializedName("account")
        public String account;
        @SerializedName("accessWord")
        public String accessWord;
        @SerializedName("deviceId")
        public String deviceId;
        @SerializedName("appId")
        public String appId;
        @SerializedName("deviceType")
        public String deviceType;

        private LoginRequest() {}
    }

    /**
     * Mapped from data.tokenInfo in the login reply, where the JSON key creatTime fills
     * createTime; the refresh fields are stored but not read in this class.
     */
    public static class TokenInfo {
        @SerializedName("token")
        public String token;
        @SerializedName("refreshToken")
        public String refreshToken;
        @SerializedName("creatTime")
        public long createTime;
        @SerializedName("tokenExpire")
        public long tokenExpire;
        @SerializedName("refreshExpire")
        public long refreshExpire;

        private TokenInfo() {}
    }

    /**
     * Common envelope of both replies: code 1000 means success, and data stays a raw JsonObject so
     * each caller picks out its own payload.
     */
    public static class ApiResponse {
        @SerializedName("code")
        public int code;
        @SerializedName("data")
        public JsonObject data;

        private ApiResponse() {}
    }

    /**
     * Two rounds of SHA-256: the text's hex digest is uppercased, joined with rnd and hashed
     * again, and the result is uppercased; Locale.ENGLISH keeps the case mapping the same on every
     * device locale.
     */
    private static String hashAccessWord(String text, String rnd) {
        String textHash = DigestUtil.sha256Hex(text);
        String testHash2 = DigestUtil.sha256Hex(textHash.toUpperCase(Locale.ENGLISH) + rnd);
        return testHash2.toUpperCase(Locale.ENGLISH);
    }

    /**
     * 获取鉴权随机码
     * @return 服务器返回内容解析后的数据结构
     * @throws OrcaException 任何网络异常，均以OrcaException包装返回
     */
    private static RndCodeResponse requestRndCode() throws OrcaException {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        String url = ApiConfig.getEaipBaseUrl() + "apis/v3.0/auth/rnd-code";

        HttpURLConnection connection = null;
        try {
            connection = HttpHelper.openConnection2(
                    url,
                    HttpHelper.HttpMethod.POST,
                    30000,
                    30000);
            // Opening and closing the output stream sends the POST with an empty body, which
            // openConnection2 allowed by enabling output.
            OutputStream os = connection.getOutputStream();
            os.close();

            // Any status other than 200 becomes HTTP_ERROR before the body is read.
            if (connection.getResponseCode() != 200) {
                LoggerEngineImpl.getInstance().info(logTag, "rnd code response is " + connection.getResponseCode() + ", msg " + connection.getResponseMessage());
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }

            StringBuilder response = new StringBuilder();
            String line;
            // Lines are joined without separators, which leaves JSON meaning unchanged because
            // newlines are only whitespace there.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();

            // An empty body makes fromJson return null, and the field access then throws
            // NullPointerException, which the catch-all below maps to IO_EXCEPTION.
            ApiResponse result = gson.fromJson(response.toString(), ApiResponse.class);
            if (result.code != 1000) {
                LoggerEngineImpl.getInstance().info(logTag, "rnd code response response is " + result.code);
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }

            return gson.fromJson(result.data, RndCodeResponse.class);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.ILLEGAL_URL);
        } catch (IOException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.IO_EXCEPTION);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.JSON_FORMAT_INVALID);
        } catch (OrcaException e) {
            throw e;
        } catch (Exception e) {
            // 兜底异常的处理，预期不会出现这类错误
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.IO_EXCEPTION);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 获取鉴权Token
     * @param rndCode 通过requestRndCode方法返回的随机码
     * @param deviceId 设备唯一标识
     * @return 服务器返回内容解析后的数据结构
     * @throws OrcaException 任何网络异常，均以OrcaException包装返回
     */
    private static TokenInfo requestToken(RndCodeResponse rndCode, String deviceId) throws OrcaException {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        // Only the hash salted with this round's rndValue goes into the body as accessWord.
        String hashedSecret = hashAccessWord(accessSecret, rndCode.rndValue);
        HttpURLConnection connection = null;

        LoginRequest request = new LoginRequest();
        request.accessWord = hashedSecret;
        request.account = account;
        request.appId = appId;
        request.deviceId = deviceId;
        request.deviceType = deviceType;

        String url = ApiConfig.getEaipBaseUrl() + "apis/v3.0/auth/login-apd";
        try {
            connection = HttpHelper.openConnection2(
                    url,
                    HttpHelper.HttpMethod.POST,
                    30000,
                    30000);
            // The rndKey from the same rnd-code reply travels as a header beside the hash built
            // from its rndValue.
            connection.setRequestProperty("rndKey", rndCode.rndKey);

            OutputStream os = connection.getOutputStream();
            DataOutputStream wr = new DataOutputStream(os);
            wr.writeBytes(gson.toJson(request));
            wr.flush();
            wr.close();
            os.close();

            // Status and body checks match requestRndCode: non-200 and non-1000 codes both raise
            // HTTP_ERROR.
            if (connection.getResponseCode() != 200) {
                LoggerEngineImpl.getInstance().info(logTag, "eaip token response is " + connection.getResponseCode() + ", msg " + connection.getResponseMessage());
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }

            StringBuilder response = new StringBuilder();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();

            ApiResponse result = gson.fromJson(response.toString(), ApiResponse.class);
            if (result.code != 1000) {
                LoggerEngineImpl.getInstance().info(logTag, "eaip token response response is " + result.code);
                throw new OrcaException(OrcaException.ErrorCode.HTTP_ERROR);
            }

            // data must contain tokenInfo; its absence is reported as EAIP_TOKEN_ERROR rather than
            // as a JSON format error.
            if (result.data.get("tokenInfo") == null) {
                LoggerEngineImpl.getInstance().info(logTag, "eaip token is not in response data");
                throw new OrcaException(OrcaException.ErrorCode.EAIP_TOKEN_ERROR);
            }

            return gson.fromJson(result.data.get("tokenInfo"), TokenInfo.class);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.ILLEGAL_URL);
        } catch (IOException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.IO_EXCEPTION);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.JSON_FORMAT_INVALID);
        } catch (OrcaException e) {
            throw e;
        } catch (Exception e) {
            // 兜底异常的处理，预期不会出现这类错误
            e.printStackTrace();
            throw new OrcaException(OrcaException.ErrorCode.IO_EXCEPTION);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
