/*
 * Holds service hosts and endpoint paths as public mutable statics and builds base URLs by putting
 * a scheme prefix before a host. Each host keeps its trailing slash so paths can be appended
 * directly, as EaipAuthenticator does.
 */
package com.lenovo.device.orca.internal.common;

/**
 * API 配置
 */
public class ApiConfig {

    /**
     * Hosts are plain fields, so assigning a new value changes every URL built afterwards.
     */
    public static String apiHost = "gateway.example/"; // 请求域名

    public static String classHost = "portal.example/";

    public static String eaipHost = "identity.example/";

    public static String exbookQuestionsPath = "ai/exbook-questions";

    public static String exbookQuestionsResultPath = "ai/exbook-questions-result";

    public static String printOcrPath = "ai/print-ocr";

    public static String printOcrResultPath = "ai/print-ocr-result";

    public static String handwritingOcrPath = "ai/handwriting-ocr";

    public static String handwritingOcrResultPath = "ai/handwriting-ocr-result";

    public static String handwritingErasingPath = "ai/handwriting-erasing";

    public static String handwritingErasingResultPath = "ai/handwriting-erasing-result";

    public static String authorizationHeader = "Authorization";

    public static String getApiBaseUrl() {
        return getSchemePrefix() + apiHost;
    }

    public static String getClassBaseUrl() {
        return getSchemePrefix() + classHost;
    }

    public static String getEaipBaseUrl() {
        return getSchemePrefix() + eaipHost;
    }

    /**
     * Builds a new string on each call; the literal must stay stored reversed for the result to
     * come out right.
     */
    public static String getSchemePrefix() {
        String prefix = "//:sptth"; // 字符串颠倒存储
        return new StringBuilder(prefix).reverse().toString();
    }

}
