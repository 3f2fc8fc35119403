/*
 * Connects the Flutter method channel "flutter_bellalin" to the LenovoIDApi account SDK. Attaching
 * to the engine creates the channel and gives the application context to the shared
 * ThirdLoginManager, and attaching to an activity gives it the activity. onMethodCall picks a
 * branch by method name. "init" has to run before "show_account", "st_data" and "asyn_st_data",
 * because it sets realmid and those branches read it. Asynchronous answers come back through
 * LoginCallback and ThirdLoginCallback, which both reply with a JSON string holding isLogin and
 * token.
 */
package bellalin

import android.app.Activity
import android.content.Context
import android.os.Build
import com.lenovo.lsf.lenovoid.LOGIN_STATUS
import com.lenovo.lsf.lenovoid.LenovoIDApi
import com.lenovo.lsf.lenovoid.OnAuthenListener
import com.lenovo.lsf.lenovoid.OnInitFinishListener
import com.lenovo.lsf.lenovoid.OnThirdLoginListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 *FlutterBellalinPlugin
 */
class BellaLinPlugin : FlutterPlugin, MethodCallHandler,ActivityAware {
    /**
     * The MethodChannel that will the communication between Flutter and native Android
     *
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached from the Activity
     */
    private lateinit var channel: MethodChannel
    /**
     * 第三方登录管理器（单例）
     */
    private val manager = ThirdLoginManager.instance

    private lateinit var context: Context

    private lateinit var activity: Activity

    /**
     * Set only by the "init" call, and being lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var realmid:String

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_bellalin")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
          // The manager is a process-wide singleton, so this binding is shared by everything that
          // uses ThirdLoginManager.instance.
          manager.bindContext(context)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // Activity-bound SDK calls (login, account page, st data, logout) and the manager's
        // web-view launches use this activity.
        manager.bindActivity(activity)
    }


    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else if (call.method == "init") {
            // Each argument is force-unwrapped, so a missing key throws NullPointerException out
            // of the handler. The flags are read as Number and then converted, so an Int or a Long
            // from Dart both work.
            realmid = call.argument("realmid")!!
            val weChatInt:Int = call.argument<Number>("weChat")!!.toInt()
            val qqsnsInt:Int = call.argument<Number>("qqsns")!!.toInt()
            val sinaInt:Int = call.argument<Number>("sina")!!.toInt()
            val initListener = InitListener()
            LenovoIDApi.init(context, realmid, initListener)
            val customBean = LenovoIDApi.getCustomBean(context, realmid);
            // A flag turns its login option on only when it equals 1. For example, weChat=1,
            // qqsns=0, sina=2 enables WeChat only.
            if (customBean != null) {
                customBean.login_coo_wechat = weChatInt == 1
                customBean.login_coo_qq = qqsnsInt == 1
                customBean.login_coo_sina = sinaInt == 1
            };
            manager.bindRealmid(realmid)
            result.success("realmid:${realmid}")

        } else if (call.method == "login_status") {

            // Replies true only when the SDK status is exactly ONLINE. Any other status replies
            // false.
            result.success(LenovoIDApi.getStatus(context)==LOGIN_STATUS.ONLINE)

        } else if (call.method == "login") {
            LenovoIDApi.getStData(activity,"appid")
            result.success("login")
        } else if (call.method == "show_account") {
            // Stores the pending result on the manager before the account page opens, and passes
            // the manager as the page's third-party login listener.
            manager.registerResult("show_account", result);
            LenovoIDApi.showAccountPage(activity, realmid, manager)
        } else if (call.method == "st_data") {
            val force_fetch = call.argument<Boolean>("force_fetch")!!
            // Synchronous variant. The SDK value is returned as-is, and force_fetch is passed
            // straight through.
            val account = LenovoIDApi.getStData(activity,realmid,force_fetch)
            result.success(account)
        } else if (call.method == "asyn_st_data") {
            val loginCallback = LoginCallback(result);
            val thirdLoginCallback = ThirdLoginCallback(result);
            val force_fetch = call.argument<Boolean>("force_fetch")!!
            // Both callbacks wrap the same Result, so whichever SDK path finishes replies to the
            // Dart call.
            LenovoIDApi.getStData(activity,realmid,loginCallback,force_fetch,thirdLoginCallback)
        }else if (call.method == "logout") {
            // setLogout runs on a worker thread, and the reply is posted back to the UI thread
            // because Flutter channel results are delivered from the platform main thread.
            thread {
                val ret = LenovoIDApi.setLogout(activity)
                activity.runOnUiThread {
                    result.success(ret)
                }
            }
        } else {
            // Any method name not matched above reaches this branch.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only clears the handler. The manager keeps the context and activity it was given.
        channel.setMethodCallHandler(null)
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {

    }

    /**
     * Answers with a JSON string such as {"isLogin":true,"token":"abc"}. If acct_token is null,
     * JSONObject.put removes the key, so only isLogin is sent.
     */
    class LoginCallback(result: Result) : OnAuthenListener {
        var result: Result? = null
        override fun onFinished(isLogin: Boolean, acct_token: String?) {
                val resultJson = JSONObject()
                resultJson.put("isLogin",isLogin)
                resultJson.put("token",acct_token)
                this.result!!.success(resultJson.toString())
        }

        init {
            this.result = result
        }
    }

    // 初始化结果回调
    private class InitListener : OnInitFinishListener{
        override fun onInitFinish() {
            System.out.print("initListener");
        }
    }

    /**
     * 第三方登录结果回调
     */
    class ThirdLoginCallback(result: Result) : OnThirdLoginListener {
        var result: Result? = null
        /**
         * Always reports isLogin as true, together with whatever token the SDK passes, and the
         * token key is dropped when it is null.
         */
        override fun chooseThridPlatform(acct_token: String?) {
            val resultJson = JSONObject()
            resultJson.put("isLogin",true)
            resultJson.put("token",acct_token)
            result!!.success(resultJson.toString())
        }
        init {
            this.result = result
        }
    }

}
