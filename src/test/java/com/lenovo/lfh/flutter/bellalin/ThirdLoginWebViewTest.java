/*
 * Drives the third-party login web activity: the callback URL arrives either as a new intent or
 * through the WebViewClient. The login fields are parsed from it and passed to the sign-in
 * activity, error callbacks only show a toast, and other URLs are routed by scheme. The tests read
 * the activity's webView and webViewClient fields directly and inspect loads, started activities
 * and toasts through Robolectric shadows.
 */
package com.lenovo.lfh.flutter.bellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginWebViewTest {
    /**
     * Callback scheme the activity recognises; the test appends its fields straight after it, with
     * no "?".
     */
    private static final String CALLBACK = "com.lenovo.lfh.smartscanner.openapp.bellalin://";
    private static final String PAGE = "https://id.passport.example/wauthen2/phone/sdk/thirdOauth?thirdname=qqsns";

    private static ActivityController<ThirdLoginWebView> open(String url) {
        // setup runs the activity through create, start and resume, so the initial URL load has
        // already happened when the test checks it.
        return Robolectric.buildActivity(ThirdLoginWebView.class, new Intent().putExtra("url", url)).setup();
    }

    @Test
    public void callbackStartsTheSignInPageWithTheLoginFields() {
        ActivityController<ThirdLoginWebView> screen = open(PAGE);
        ThirdLoginWebView web = screen.get();
        assertEquals(PAGE, shadowOf(web.webView).getLastLoadedUrl());
        screen.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(CALLBACK + "accesstoken=dG9r==&Userid=42&name=Ann%20%26%20Lee&thirdname=qqsns&ttl=3600")));

        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("dG9r==", login.getStringExtra("accesstoken"));
        assertEquals("42", login.getStringExtra("userid"));
        assertEquals("Ann & Lee", login.getStringExtra("name"));
        assertEquals("qqsns", login.getStringExtra("thirdname"));
        assertEquals("3600", login.getStringExtra("ttl"));
        // Fields absent from the callback stay absent from the login intent.
        assertNull(login.getStringExtra("email"));
        // rid and appPackageName are fixed values the activity adds itself, not taken from the
        // callback.
        assertEquals("iddemo.example", login.getStringExtra("rid"));
        assertEquals("com.lenovo.lfh.smartscanner", login.getStringExtra("appPackageName"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void errorCallbackOnlyToasts() {
        ThirdLoginWebView web = open(PAGE).get();
        // A callback carrying errors is consumed: it shows the toast "webview error" plus the
        // code, starts nothing and finishes the activity.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web.webView, CALLBACK + "errors=191"));
        assertEquals("webview error191", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(web.isFinishing());
    }

    @Test
    public void otherUrlsAreRoutedByScheme() {
        ThirdLoginWebView web = open(PAGE).get();
        // A wtai "mc" URL becomes a tel: intent for the number after the semicolon, while the "sd"
        // form is not handled and returns false.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web.webView, "wtai://wp/mc;10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(web).getNextStartedActivity().getData());
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(web.webView, "wtai://wp/sd;10086"));

        // Non-web schemes such as market open through a browsable VIEW intent carrying the URL
        // unchanged.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web.webView, "market://details?id=a.b"));
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("market://details?id=a.b", view.getDataString());

        // An https URL on the page's own host is loaded in place and returns true, without
        // starting anything or finishing.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web.webView, "https://id.passport.example/next"));
        assertEquals("https://id.passport.example/next", shadowOf(web.webView).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
    }

    @Test
    public void onlyPassportHostsAreLoaded() {
        ThirdLoginWebView web = open("https://passport.lenovo.com/wauthen2/phone/sdk/thirdOauth").get();
        // A start URL on a host other than PAGE's is never loaded, so the WebView has no last URL.
        assertNull(shadowOf(web.webView).getLastLoadedUrl());
    }
}
