/*
 * Holds the activity, context and realm id that the plugin passes in, and acts as the SDK's
 * third-party login listener. When the SDK reports a chosen platform, chooseThridPlatform maps the
 * name to a platform id. It then opens ThirdLoginWebView through startActivityForResult with a URL
 * built from that id, the package-derived redirect, and DeviceInfo's device id and source.
 * attachContext and attachActivity must run before a platform is chosen, because the URL and the
 * launch both use them.
 */
package flutter.bellalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lenovo.lfh.flutter.bellalin.ThirdLoginWebView;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class LoginManager implements OnThirdLoginListener {

    public static final Companion Companion = new Companion();
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still get a single
     * LoginManager.
     */
    private static final Lazy<LoginManager> lazyInstance = LazyKt.lazy(InstanceFactory.INSTANCE);
    public Activity activity;
    public Context context;
    /**
     * Request code passed to startActivityForResult, fixed at 5 by the constructor.
     */
    public final int requestCode;
    public String rid;

    public String redirectUri;

    /**
     * The last platform started; it stays "sina" until a start method overwrites it.
     */
    public String platform;

    /**
     * A single slot: a later storePendingResult replaces the earlier result.
     */
    public MethodChannel.Result pendingResult;


    public LoginManager() {
        requestCode = 5;
        platform = "sina";
    }

    public static final Lazy<LoginManager> getLazyInstance() {
        return lazyInstance;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final void setActivity(@NonNull Activity value) {
        this.activity = value;
    }

    public final Context getContext() {
        return this.context;
    }

    public final void setContext(@NonNull Context value) {
        this.context = value;
    }

    @Override
    public void chooseThridPlatform(String name) {
        System.out.print(name);
        if (name != null) {
            // Each case checks the hash and then equals, so only an exact name matches, and null
            // or unknown names start nothing. Two names take the secure path unchanged, while "qq"
            // and "weibo" become "qqsns" and "sina" on the regular path.
            switch(name.hashCode()) {
                case -1240244679:
                    if (name.equals("google")) {
                        this.startThirdLoginSecure("google");
                    }
                    break;

                case 3616:
                    if (name.equals("qq")) {
                        this.startThirdLogin("qqsns");
                    }
                    break;

                case 113011944:
                    if (name.equals("weibo")) {
                        this.startThirdLogin("sina");
                    }
                    break;

                case 497130182:
                    if (name.equals("facebook")) {
                        this.startThirdLoginSecure("facebook");
                    }
            }
        }
    }

    @NonNull
    public final String getRedirectUri(Context context) {
        // Built once from the first context passed in, e.g. "com.example.app.openapp.bellalin".
        if (this.redirectUri == null) {
            String packageName = context.getPackageName();
            this.redirectUri = packageName + ".openapp.bellalin";
        }

        return this.redirectUri;
    }

    public final void attachActivity(@NonNull Activity activity) {
        this.setActivity(activity);
    }

    public final void attachContext(@NonNull Context context) {
        this.setContext(context);
    }

    public final void updateRid(@NonNull String rid) {
        this.setRid(rid);
    }

    public final void setPendingResult(@NonNull MethodChannel.Result value) {
        this.pendingResult = value;
    }

    /**
     * The key is not used, so every caller shares the one pendingResult slot.
     */
    public final void storePendingResult(@NonNull String key, @NonNull MethodChannel.Result result) {
        this.setPendingResult(result);
    }

    public final void setRid(@NonNull String value) {
        this.rid = value;
    }


    public static final class Companion {

        /**
         * Returns the same LoginManager on every call; InstanceFactory creates it on the first
         * call.
         */
        public final LoginManager getInstance() {
            return LoginManager.getLazyInstance().getValue();
        }

        public Companion() {
        }


    }

    /**
     * Needs attachContext for the device id, redirect and source, and attachActivity for the
     * launch.
     */
    public void startThirdLogin(String thirdName) {
        this.platform = thirdName;
        String deviceId = DeviceInfo.getDeviceId(this.getContext());
        // With thirdName "qqsns" and package "com.example.app", the query holds thirdname=qqsns
        // and redirect=com.example.app.openapp.bellalin, followed by deviceid and source.
        String url = "https://passport.lenovo.com/wauthen2/phone/sdk/thirdOauth?thirdname=" + thirdName + "&redirect=" + getRedirectUri(this.getContext()) + "&deviceid=" + deviceId + "&source=" + DeviceInfo.getSource(this.getContext());
        final Intent intent = new Intent(this.getContext(), ThirdLoginWebView.class);
        intent.putExtra("url", url);
        this.getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Identical to startThirdLogin except for one path segment of the URL, which selects a
     * different authentication endpoint.
     */
    public void startThirdLoginSecure(String thirdName) {
        this.platform = thirdName;
        String deviceId = DeviceInfo.getDeviceId(this.getContext());
        String url = "https://passport.lenovo.com/wauthen5/phone/sdk/thirdOauth?thirdname=" + thirdName + "&redirect=" + getRedirectUri(this.getContext()) + "&deviceid=" + deviceId + "&source=" + DeviceInfo.getSource(this.getContext());
        final Intent intent = new Intent(this.getContext(), ThirdLoginWebView.class);
        intent.putExtra("url", url);
        this.getActivity().startActivityForResult(intent, requestCode);
    }
}
