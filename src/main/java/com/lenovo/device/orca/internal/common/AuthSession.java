/*
 * Keeps the session's authorization state in static fields filled by login, which passes the
 * account and password to NativeAuthen.initToken and parses the JSON it returns.
 * getAuthorizationHeader joins token type and access token; before a successful login it yields a
 * single space from the two empty defaults.
 */
package com.lenovo.device.orca.internal.common;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lenovo.device.orca.authentication.NativeAuthen;
import com.lenovo.device.orca.engine.LoggerEngineImpl;

/**
 * 鉴权管理类
 */
public class AuthSession {

    private final static String logTag = "g";

    //Token信息
    private static String accessToken = "";
    private static String tokenType = "";
    public static String account = "";
    public static String accessWord = "";

    public static String rootUrl = "";


    public static String getAuthorizationHeader() {
        return tokenType + " " + accessToken;
    }

    public static boolean login(String account, String password) {
        AuthSession.account = account;
        AuthSession.accessWord = password;
        // A null or empty reply counts as failure and is not parsed.
        String jsonStr = NativeAuthen.initToken(account, password);
        if (jsonStr != null && jsonStr.length() >= 1) {
            LoggerEngineImpl.getInstance().info(logTag, "jsonStr length is " + jsonStr.length());
            Gson gson = new Gson();
            // Fields absent from the JSON become null and overwrite the previous token, type and
            // root URL.
            TokenResponse tokenResponse = gson.fromJson(jsonStr, TokenResponse.class);

            accessToken = tokenResponse.accessToken;
            tokenType = tokenResponse.tokenType;
            rootUrl = tokenResponse.rootUrl;
            // 不输出token明文
            LoggerEngineImpl.getInstance().info(logTag, "access_token is " + (tokenResponse.accessToken != null ? "***" : null) + ", token_type is " + tokenResponse.tokenType + ", expires_in is" + tokenResponse.expiresIn + " , sRoot_Url is " + rootUrl);

            // Success requires a non-empty access_token; account and password stay stored even
            // when login fails.
            return accessToken != null && !accessToken.isEmpty();
        }
        return false;
    }

    public class TokenResponse {
        @SerializedName("access_token")
        public String accessToken;

        @SerializedName("token_type")
        public String tokenType;

        @SerializedName("expires_in")
        public String expiresIn;

        @SerializedName("root_url")
        public String rootUrl;
    }
}
