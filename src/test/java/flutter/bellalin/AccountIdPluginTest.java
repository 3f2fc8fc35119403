/*
 * Drives the plugin's "flutter_bellalin" method channel from the Dart side under Robolectric,
 * checking each reply and what the call leaves behind: the realm's custom bean, the activities
 * started and the account store's sign-in state. Each test begins signed out with a fresh
 * DartSide, and most call init for a realm first, since later login pages and beans are checked
 * against that realm id. Calls whose reply comes back at once go through dart.call, which yields
 * the reply as text such as "success true". Calls answered only after a page action go through
 * send and collect their replies in late. Login pages are taken from the next started intent and
 * built with Robolectric, so a test can pick a platform or destroy the page.
 */
package flutter.bellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.lenovo.lfh.flutter.bellalin.ThirdLoginWebView;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;

import example.DartSide;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountIdPluginTest {
    private static final String CH = "flutter_bellalin";
    private static final Map<String, Object> FETCH = Map.of("force_fetch", false);
    /**
     * Filled by send's reply callbacks in arrival order; JUnit makes a new test instance per test,
     * so each test starts with it empty.
     */
    private final List<Object> late = new ArrayList<>();
    private DartSide dart;

    @Before
    public void start() {
        // The store is reached through getInstance and a static signIn rather than through the
        // test instance, so signing out here keeps an account signed in by an earlier test from
        // carrying over.
        AccountStore.getInstance().signOut();
        dart = new DartSide();
    }

    /** Sends a call whose reply may come after it returns; replies go to late. */
    private void send(String method, Object args) {
        dart.activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(CH,
                MethodChannel.encodeMethodCall(new MethodCall(method, args)), reply -> {
                    try {
                        // The reply envelope decodes to a JSON array whose first element is the
                        // result; only that element is kept.
                        late.add(new JSONArray(MethodChannel.decode(reply)).get(0));
                    } catch (Exception e) {
                        // The callback cannot throw the checked exception, so a reply that fails
                        // to decode surfaces as an unchecked one.
                        throw new IllegalStateException(e);
                    }
                });
    }

    private void init(String realm) {
        // Only the value 1 turns a platform on: weChat 1 gives true, while qqsns 0 and sina 2 both
        // give false (see initSetsTheRealmsLoginFlags).
        assertEquals("success realmid:" + realm,
                dart.call(CH, "init", Map.of("realmid", realm, "weChat", 1, "qqsns", 0, "sina", 2)));
    }

    private ActivityController<PsLoginActivity> loginPage() {
        // Robolectric removes the intent from the started queue, so each loginPage call sees the
        // page opened after the previous one.
        Intent page = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(), page.getComponent().getClassName());
        // setup runs the page through its start-up with the intent, so extras such as rid reach
        // it.
        return Robolectric.buildActivity(PsLoginActivity.class, page).setup();
    }

    @Test
    public void platformVersion() {
        assertEquals("success Android " + Build.VERSION.RELEASE, dart.call(CH, "getPlatformVersion", null));
    }

    @Test
    public void initSetsTheRealmsLoginFlags() {
        init("r1");
        LenovoSetBean bean = LenovoIDApi.getCustomBean(dart.activity, "r1");
        assertTrue(bean.login_coo_wechat);
        assertFalse(bean.login_coo_qq);
        assertFalse(bean.login_coo_sina);
        // show_privacy comes out true although init passes no privacy flag.
        assertTrue(bean.show_privacy);
    }

    @Test
    public void initWithAFlagMissingStopsBeforeTheSdk() {
        assertTrue(dart.call(CH, "init", Map.of("realmid", "r2", "weChat", 1, "qqsns", 1)).startsWith("error"));
        // No bean is stored for r2, so the missing sina flag is rejected before anything reaches
        // the SDK.
        assertNull(LenovoIDApi.getCustomBean(dart.activity, "r2"));
    }

    @Test
    public void statusAndTicketsFollowTheSignedInAccount() {
        init("r3");
        assertEquals("success false", dart.call(CH, "login_status", null));
        // Signed out, st_data replies null but still opens the login page for the realm, as the
        // next line checks.
        assertEquals("success null", dart.call(CH, "st_data", FETCH));
        assertEquals("r3", loginPage().get().getIntent().getStringExtra("rid"));
        assertEquals("success login", dart.call(CH, "login", null));
        assertEquals("r3", loginPage().get().getIntent().getStringExtra("rid"));

        AccountStore.signIn("alice");
        assertEquals("success true", dart.call(CH, "login_status", null));
        String ticket = dart.call(CH, "st_data", FETCH);
        // Without force_fetch a second request returns the same ticket.
        assertEquals(ticket, dart.call(CH, "st_data", FETCH));
        String fresh = dart.call(CH, "st_data", Map.of("force_fetch", true));
        assertNotEquals(ticket, fresh);
        // substring(8) drops the 8 characters of "success " so the asynchronous JSON can be
        // compared with the freshly forced ticket.
        assertEquals("success {\"isLogin\":true,\"token\":\"" + fresh.substring(8) + "\"}",
                dart.call(CH, "asyn_st_data", FETCH));
        // login keeps the same reply once an account is signed in.
        assertEquals("success login", dart.call(CH, "login", null));
    }

    @Test
    public void asyncTicketSignedOutAnswersThePlatformChosen() {
        init("r4");
        send("asyn_st_data", FETCH);
        ActivityController<PsLoginActivity> page = loginPage();
        // Choosing a platform and then closing the page lets the pending reply arrive, carrying
        // the platform name as its token.
        page.get().chooseThirdPlatform("weibo");
        page.destroy();
        assertEquals(List.of("{\"isLogin\":true,\"token\":\"weibo\"}"), late);
    }

    @Test
    public void asyncTicketPageClosedAnswersSignedOutWithoutToken() {
        init("r4");
        send("asyn_st_data", FETCH);
        loginPage().destroy();
        // Closing the page without a choice answers isLogin false with no token key.
        assertEquals(List.of("{\"isLogin\":false}"), late);
    }

    @Test
    public void accountPagePlatformStartsTheWebLoginForResult() {
        init("r5");
        // show_account gives no reply of its own; it only opens the login page.
        assertEquals("no reply", dart.call(CH, "show_account", null));
        loginPage().get().chooseThirdPlatform("qq");
        IntentForResult web = shadowOf(dart.activity).getNextStartedActivityForResult();
        // Choosing qq starts the web login for result with request code 5; the url names it qqsns
        // and uses the wauthen2 path.
        assertEquals(5, web.requestCode);
        assertEquals(ThirdLoginWebView.class.getName(), web.intent.getComponent().getClassName());
        assertEquals("https://passport.lenovo.com/wauthen2/phone/sdk/thirdOauth?thirdname=qqsns"
                + "&redirect=com.lenovo.lfh.smartscanner.openapp.bellalin&deviceid=imei"
                + "&source=android:com.lenovo.lfh.smartscanner-1.0", web.intent.getStringExtra("url"));
    }

    @Test
    public void googleTakesTheWauthen5PathAndUnknownPlatformsNothing() {
        init("r5");
        dart.call(CH, "show_account", null);
        loginPage().get().chooseThirdPlatform("google");
        assertTrue(shadowOf(dart.activity).getNextStartedActivity().getStringExtra("url")
                .startsWith("https://passport.lenovo.com/wauthen5/phone/sdk/thirdOauth?thirdname=google&"));
        // A fresh show_account is needed because the previous login page's intent was already
        // consumed.
        dart.call(CH, "show_account", null);
        loginPage().get().chooseThirdPlatform("wechat");
        // wechat starts no activity at all.
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
    }

    @Test
    public void logoutFinishAnswersShowAccountListener() {
        init("r6");
        AccountStore.signIn("bob");
        send("show_account_listener", null);
        Intent page = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("bob", page.getStringExtra("current_account"));
        // The listener call stays unanswered while the account page is open.
        assertTrue(late.isEmpty());
        assertEquals("success true", dart.call(CH, "logout", null, 2000));
        // The pending listener reply arrives only when logout runs, carrying "logoutFinish".
        assertEquals(List.of("logoutFinish"), late);
    }

    @Test
    public void logoutSignsTheAccountOut() {
        AccountStore.signIn("bob");
        assertEquals("success true", dart.call(CH, "logout", null, 2000));
        assertEquals("success false", dart.call(CH, "login_status", null));
        // With no account signed in, logout replies false.
        assertEquals("success false", dart.call(CH, "logout", null, 2000));
    }

    @Test
    public void contactApkFlags() {
        init("r7");
        assertEquals("success null", dart.call(CH, "set_is_contact_apk", Map.of("is_contact_apk", true), 2000));
        LenovoSetBean bean = LenovoIDApi.getCustomBean(dart.activity, "r7");
        assertTrue(bean.is_contect_apk);
        // Setting is_contact_apk turns on is_contect_apk only; half_contact_apk stays false.
        assertFalse(bean.half_contact_apk);

        ShadowBuild.setManufacturer("LENOVO");
        installAccountApp();
        // The check passes with both the maker set to LENOVO and the com.lenovo.lsf package
        // installed.
        assertEquals("success true", dart.call(CH, "is_set_contact_apk", null, 2000));
    }

    @Test
    public void contactApkNeedsTheMakersDeviceOrSystem() {
        installAccountApp();
        // The package alone is not enough; Robolectric resets ShadowBuild between tests, so the
        // manufacturer set in contactApkFlags does not carry over.
        assertEquals("success false", dart.call(CH, "is_set_contact_apk", null, 2000));
    }

    private void installAccountApp() {
        // A bare PackageInfo with only the package name is enough for the package manager to
        // report the account app as installed.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.lenovo.lsf";
        shadowOf(dart.activity.getPackageManager()).installPackage(app);
    }
}
