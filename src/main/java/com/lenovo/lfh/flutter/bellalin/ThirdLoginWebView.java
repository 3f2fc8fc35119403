package com.lenovo.lfh.flutter.bellalin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.ui.BaseActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

import com.lenovo.lfh.smartscanner.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class ThirdLoginWebView extends BaseActivity {
    public WebView webView;
    public ImageButton closeButton;
    public LinearLayout loadingView;
    /**
     * This client is shared by every page load, and its callbacks use loadingView and webView.
     * onCreate assigns both before loadUrl, so they must stay assigned before the first load.
     */
    public final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Returning true for a null URL makes the WebView load nothing.
                if (url == null) {
                    return true;
                }
                Log.e("ThirdLoginWebView",
                        "mWebViewClient:" + Uri.parse(url).getScheme());
                if (url.startsWith("wtai://wp/mc;")) {// 拨打电话
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("tel:" + url.substring("wtai://wp/mc;".length())));
                    startActivity(intent);
                    return true;
                }
                // These two wtai forms return false, so the WebView handles them itself.
                if (url.startsWith("wtai://wp/sd;")) {
                    return false;
                }
                if (url.startsWith("wtai://wp/ap;")) {
                    return false;
                }
                // Any URL starting with "http", https included, skips this block and reaches
                // view.loadUrl below. Every other scheme is dispatched here and consumed.
                if (!url.startsWith("http")) {
                    // The app's own callback scheme ends the flow: the query is handled and this
                    // screen closes.
                    if (Uri.parse(url).toString().startsWith(getPackageName() + ".openapp.bellalin://")) {
                        Log.e("ThirdLoginWebView",
                                "processThirdCallback");
                        forwardCallback(ThirdLoginWebView.this,
                                Uri.parse(url).toString());
                        finish();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        // Other schemes open in an outside app. Clearing the component and
                        // selector leaves the intent to resolve only by its action, data and
                        // browsable category.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                    return true;
                }
            } catch (Exception e) {
                // Any exception cancels the navigation silently. This includes
                // ActivityNotFoundException when no app handles the scheme.
                return true;
            }
            // Loading the URL here and returning true keeps http(s) navigation inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
    };

    public static void forwardCallback(ThirdLoginWebView activity, String url) {
        activity.handleCallbackUrl(url);
    }

    /**
     * Splits on '&', then on the first '=' of each pair. A pair with no '=' is dropped, keys are
     * decoded and trimmed, values are decoded but not trimmed, and a repeated key keeps its last
     * value. Example: "a=1&b=x%3Dy&c" gives {a=1, b=x=y}.
     */
    public final HashMap<String, String> parseQuery(String queryString) throws UnsupportedEncodingException {
        HashMap<String, String> query = new HashMap<>();
        String[] pairs = queryString.split("&");
        if (pairs != null) {
            for (int i = 0; i < pairs.length; ++i) {
                // Split before decoding, so that an encoded '&' or '=' and a value's own '=' stay in it.
                String[] keyValue = pairs[i].split("=", 2);
                if (keyValue != null && keyValue.length > 1) {
                    query.put(URLDecoder.decode(keyValue[0], "UTF-8").trim(), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            }
        }
        return query;
    }

    public final void handleCallbackUrl(String url) {
        String prefix = getPackageName() + ".openapp.bellalin://";
        url = url.substring(prefix.length());
        try {
            HashMap<String, String> query = parseQuery(url);
            String errors = query.get("errors");
            // Any "errors" value stops the flow before the login activity starts. Only values
            // containing "191" or "193" show a toast; others return silently.
            if (errors != null) {
                if (errors.contains("191")) {
                    Toast.makeText(this, "webview error191", Toast.LENGTH_SHORT).show();
                } else if (errors.contains("193")) {
                    Toast.makeText(this, "webview error193", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // A key missing from the query puts a null extra. The "userid" extra is read from the
            // key "Userid", and "rid" is a fixed value.
            Intent i = new Intent(this, PsLoginActivity.class);
            i.putExtra("appkey", query.get("appkey"));
            i.putExtra("accesstoken", query.get("accesstoken"));
            i.putExtra("email", query.get("email"));
            i.putExtra("name", query.get("name"));
            i.putExtra("ttl", query.get("ttl"));
            i.putExtra("un", query.get("un"));
            i.putExtra("lpsutgt", query.get("lpsutgt"));
            i.putExtra("userid", query.get("Userid"));
            i.putExtra("rid", "iddemo.example");
            i.putExtra("appPackageName", getPackageName());
            i.putExtra("isbd", query.get("isbd"));
            i.putExtra("thirdname", query.get("thirdname"));
            startActivity(i);
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_login_web_view);

        webView = findViewById(R.id.webView);
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript stays on for the login page, while zoom, saved passwords and every kind of
        // file access are turned off.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 设置WebView是否使用js，如果使用，需要设置这个属性为true
        settings.setBuiltInZoomControls(false);// 是显示缩放按钮(+/-)
        settings.setSupportZoom(false);// 设置是否支持变焦
        settings.setAllowFileAccess(false);// 是否应该使用其内部的存储和支持文件的接入
        settings.setDisplayZoomControls(false);// 设置是否显示网页缩放的控制
        // Every request from this WebView sends this fixed mobile user agent.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) "
                + "AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.requestFocus();
        // The client is attached before loadUrl, so the first page is already routed through it.
        webView.setWebViewClient(webViewClient);

        String url = getIntent().getStringExtra("url");
        loadingView = findViewById(R.id.loadingView);

        Log.e("ThirdLoginWebView", "url:" + url);
        Uri uri = Uri.parse(url);
        // Example: "login.passport.example" loads. Any other host returns early and leaves the
        // WebView blank, with only the close button to leave.
        if (!uri.getHost().endsWith(".passport.example")) {
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options menu item reloads the current page before the default handling runs.
        webView.reload();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        try {
            // Cookies are cleared from the app-wide CookieManager, so the login session does not
            // outlive this screen. Errors are swallowed so super.onDestroy still runs.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            webView.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A callback sent to an instance that is already running is handled the same way, then the
        // screen closes.
        handleCallbackUrl(intent.getDataString());
        finish();
    }
}
