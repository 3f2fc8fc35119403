/*
 * Bridges Dart calls to LenovoIDApi. onAttachedToEngine registers the handler and stores the
 * application context, onAttachedToActivity supplies the activity, and onMethodCall dispatches on
 * the method name. The realm id set by "init" is passed to every later SDK call, so "init" is
 * expected first. Three calls run their work on a new worker thread and post the reply back
 * through the activity's UI thread, because a MethodChannel.Result is answered on the platform
 * thread. The plugin and the LoginManager singleton hold the same activity, context and realm id.
 */
package flutter.bellalin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Serves calls on the "flutter_bellalin" channel. It hands the activity, context and realm id to
 * the shared LoginManager, which starts the web login when the SDK reports a platform choice.
 */
public final class AccountIdPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  private MethodChannel channel;
  private Activity activity;
  private String realmid;
  private Context context;
  /**
   * There is one LoginManager per process, taken from its lazy singleton, so every plugin instance
   * feeds the same manager.
   */
  private LoginManager manager = LoginManager.Companion.getInstance();

  /**
   * These static accessors let ContactApkSetter, a separate class, read the private context and
   * activity.
   */
  public static final Context getContext(AccountIdPlugin plugin) {
      return plugin.context;
  }

  public static final Activity getActivity(AccountIdPlugin plugin) {
      return plugin.activity;
  }

  /**
   * Holds the value from the last "init" call and is null until then; every SDK call below passes
   * it through.
   */
  public final String getRealmId() {
      return this.realmid;
  }

  public final void setRealmId(String value) {
      this.realmid = value;
  }


  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
      // The SDK pages and LoginManager's startActivityForResult need this activity, so
      // activity-bound calls made before this point find the field null.
      this.activity = binding.getActivity();
      this.manager.attachActivity(this.activity);
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
      // After a configuration change, the new activity replaces the old one both here and in the
      // manager.
      onAttachedToActivity(binding);
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
      this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_bellalin");
      channel.setMethodCallHandler(this);
      // The application context is kept for SDK calls that take a Context and for LoginManager's
      // device id, redirect and source lookups.
      this.context = flutterPluginBinding.getApplicationContext();
      this.manager.attachContext(this.context);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
      if (Intrinsics.areEqual(call.method, "getPlatformVersion")) {
          result.success("Android " + Build.VERSION.RELEASE);
      } else if (Intrinsics.areEqual(call.method, "init")) {
          // Every argument of "init" is required: checkNotNull throws when one is absent, before
          // any SDK call runs.
          Object arg = call.argument("realmid");
          Intrinsics.checkNotNull(arg);
          this.setRealmId((String)arg);
          arg = call.argument("weChat");
          Intrinsics.checkNotNull(arg);
          // The platform flags arrive as numbers, and only 1 enables a platform: weChat=1 sets
          // login_coo_wechat true, while 0 or 2 set it false.
          int weChat = ((Number)arg).intValue();
          arg = call.argument("qqsns");
          Intrinsics.checkNotNull(arg);
          int qqsns = ((Number)arg).intValue();
          arg = call.argument("sina");
          Intrinsics.checkNotNull(arg);
          int sina = ((Number)arg).intValue();
          InitListener initListener = new InitListener();
          LenovoIDApi.init(this.context, this.getRealmId(), initListener);
          LenovoSetBean bean = LenovoIDApi.getCustomBean(this.context, this.getRealmId());
          // getCustomBean may return null. In that case the platform flags and show_privacy are
          // left as they are, but the call still succeeds.
          if (null != bean) {
              bean.login_coo_wechat = weChat == 1;
              bean.login_coo_qq = qqsns == 1;
              bean.login_coo_sina = sina == 1;
              bean.show_privacy = true;
          }

          // The manager gets the same realm id, and the reply echoes it: realmid "abc" gives
          // "realmid:abc".
          this.manager.updateRid(this.getRealmId());
          result.success("realmid:" + this.getRealmId());
      } else if (Intrinsics.areEqual(call.method, "login_status")) {

            // Replies true only when the SDK status is ONLINE; any other status gives false.
            result.success(LenovoIDApi.getStatus(this.context) == LOGIN_STATUS.ONLINE);
      } else if (Intrinsics.areEqual(call.method, "login")) {
          // The value returned by getStData is dropped, and "login" is replied at once without
          // waiting for the login to finish.
          LenovoIDApi.getStData(this.activity, this.getRealmId());
          result.success("login");
      } else if (Intrinsics.areEqual(call.method, "show_account")) {
          // The result is parked in the manager, which is also passed to showAccountPage as its
          // OnThirdLoginListener, so a platform picked on that page reaches
          // LoginManager.chooseThridPlatform.
          this.manager.storePendingResult("show_account", result);
          LenovoIDApi.showAccountPage(this.activity, this.getRealmId(), this.manager);
      } else if (Intrinsics.areEqual(call.method, "show_account_listener")) {
          this.manager.storePendingResult("show_account", result);
          LenovoIDApi.showAccountPage(this.activity, this.getRealmId(), this.manager);
          // This behaves like "show_account" and also adds a LogoutListener, which answers this
          // same result with "logoutFinish" when the SDK reports a logout.
          LenovoIDApi.setLogoutFinishListener(new LogoutListener(result));
      } else if (Intrinsics.areEqual(call.method, "st_data")) {
          Object arg = call.argument("force_fetch");
          Intrinsics.checkNotNull(arg);
          boolean forceFetch = (Boolean)arg;
          // This is the synchronous variant: getStData's return value is sent directly, and
          // force_fetch must be a non-null Boolean.
          result.success(LenovoIDApi.getStData(this.activity, this.getRealmId(), forceFetch));
      } else if (Intrinsics.areEqual(call.method, "asyn_st_data")) {
          // Both listeners share this result, so the reply comes from whichever callback the SDK
          // fires. AuthListener sends the login flag and token; ThirdLoginListener sends the
          // account as the token with isLogin true.
          OnAuthenListener authenListener = new AuthListener(result);
          OnThirdLoginListener thirdLoginListener = new ThirdLoginListener(result);
          Object arg = call.argument("force_fetch");
          Intrinsics.checkNotNull(arg);
          boolean forceFetch = (Boolean)arg;
          LenovoIDApi.getStData(this.activity, this.getRealmId(), authenListener, forceFetch, thirdLoginListener);
      } else if (Intrinsics.areEqual(call.method, "logout")) {
          // Kotlin's thread(start = true, isDaemon = false, no class loader, no name, priority -1
          // meaning default) starts the task at once. The task sends its own reply, so nothing is
          // sent here.
          ThreadsKt.thread(true, false, null, null, -1, new LogoutTask(result));
      } else if (Intrinsics.areEqual(call.method, "is_set_contact_apk")) {
          ThreadsKt.thread(true, false, null, null, -1, new ContactApkTask(result));
      } else if (Intrinsics.areEqual(call.method, "set_is_contact_apk")) {
          ThreadsKt.thread(true, false, null, null, -1, new ContactApkSetter(call, this, result));
      } else {
          // Any method name not listed above gets notImplemented.
          result.notImplemented();
      }

  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
      // Only the handler is cleared; the stored context and activity stay referenced.
      this.channel.setMethodCallHandler(null);
  }

  /**
   * After detaching, both this field and LoginManager keep a reference to the last activity.
   */
  @Override
  public void onDetachedFromActivity() {

  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  /**
   * Calls LenovoIDApi.setLogout off the platform thread and sends its boolean result back on the
   * UI thread.
   */
  private final class LogoutTask extends Lambda implements Function0 {
      private final MethodChannel.Result result;

      LogoutTask(MethodChannel.Result result) {
          super(0);
          this.result = result;
      }

      public void logout() {
          // The BooleanRef carries the result into the runOnUiThread lambda.
          Ref.BooleanRef isLogout = new Ref.BooleanRef();
          isLogout.element = LenovoIDApi.setLogout(AccountIdPlugin.this.activity);
          // runOnUiThread needs a non-null activity, so this task relies on onAttachedToActivity
          // having run.
          AccountIdPlugin.this.activity.runOnUiThread(() -> {
              reply(result, isLogout);
          });
      }

      private void reply(@NonNull MethodChannel.Result result, @NonNull Ref.BooleanRef isLogout) {
          result.success(isLogout.element);
      }

      /**
       * This is the Function0 entry point run by the worker thread; it returns Unit because the
       * block's value is not used.
       */
      @Override
      public Object invoke() {
          this.logout();
          return Unit.INSTANCE;
      }
  }



  /**
   * Decides on a worker thread whether the contact-app setup applies, then replies with a boolean
   * on the UI thread.
   */
  private final class ContactApkTask extends Lambda implements Function0 {
      private final MethodChannel.Result result;

      ContactApkTask(MethodChannel.Result result) {
          super(0);
          this.result = result;
      }

      public void check() {
          Ref.BooleanRef isSetContactApk = new Ref.BooleanRef();
          boolean supported;
          // The result is true only when either DeviceChecker check passes and isAppInstalled
          // finds the package. If both checks fail, the install lookup is skipped and false is
          // sent.
          if (device.DeviceChecker.isSupportedDevice() || device.DeviceChecker.isSupportedSystem()) {
              supported = device.DeviceChecker.isAppInstalled(AccountIdPlugin.this.context, "com.lenovo.lsf");
          } else {
              supported = false;
          }

          isSetContactApk.element = supported;
          AccountIdPlugin.this.activity.runOnUiThread(() -> {
              reply(result, isSetContactApk);
          });
      }

      private void reply(@NonNull MethodChannel.Result result, @NonNull Ref.BooleanRef isSetContactApk) {
          result.success(isSetContactApk.element);
      }

      @Override
      public Object invoke() {
          this.check();
          return Unit.INSTANCE;
      }
  }



}
