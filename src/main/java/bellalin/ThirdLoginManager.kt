/*
 * Lazily created singleton that serves as the SDK's third-party-login listener. The plugin binds
 * the context, activity, realm id and pending Flutter result into it. When the SDK reports a
 * chosen platform, it maps the name to a server path, builds an OAuth URL with the redirect,
 * device id and source, and opens ThirdLoginWebView for a result. bindContext and bindActivity
 * have to be called before any platform is chosen, because both fields are lateinit.
 */
package bellalin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lenovo.lfh.flutter.bellalin.ThirdLoginWebView
import com.lenovo.lsf.lenovoid.OnThirdLoginListener
import flutter.bellalin.DeviceInfo as DeviceUtils
import io.flutter.plugin.common.MethodChannel.Result

/**
 * 第三方登录管理器(单例：自定义委托代理)
 */
class ThirdLoginManager private constructor() : OnThirdLoginListener {

    /**
     * 当前选中的第三方登录名
     */
    private var thirdPlatform: String = "sina"

    /**
     * 上下文对象
     */
    lateinit var context: Context

    /**
     * Activity对象
     */
    lateinit var activity: Activity

    lateinit var rid: String

    /**
     * 请求码
     */
    private val requestCode = 5

    /**
     * 重定向地址
     */
    private var redirectUri: String? = null

    /**
     * Each registerResult overwrites this field, so only the most recent pending result is held.
     */
    lateinit var resultCallback: Result


    companion object {
        /**
         * The lazy default mode is synchronized, so concurrent first accesses still create only
         * one instance.
         */
        val instance by lazy(InstanceHolder)
        private object InstanceHolder : Function0<ThirdLoginManager> {
            override fun invoke() = ThirdLoginManager()
        }
    }



    /**
     * 获取重定向地址
     *
     * @param context 上下文
     */
    private fun getRedirectUri(context: Context): String? {
        // The value is computed once and cached. For package "com.example.app" it is
        // "com.example.app.openapp.bellalin", and a later context does not change it.
        if (redirectUri == null) {
            redirectUri = "${context.packageName}.openapp.bellalin"
        }
        return redirectUri
    }




    /**
     * 使用“QQ/微博”第三方账户登录，进入wauthen2服务器获取token
     *
     * @param thirdName 第三方账号名称
     */
    private fun startWauthen2Login(thirdName: String) {
        thirdPlatform = thirdName
        // Recomputed on every launch. The URL carries thirdName, the cached redirect, the device
        // id and the source.
        val deviceId:String =  DeviceUtils.getDeviceId(context)
        // 帐号中心OAuth HTTP认证
        var url =
            "https://passport.example/wauthen2/phone/sdk/thirdOauth?thirdname=" + thirdName + "&redirect=" + getRedirectUri(
                context
            ) + "&deviceid=" + deviceId +"&source="+DeviceUtils.getSource(context)
        val intent = Intent(context, ThirdLoginWebView::class.java)
        intent.putExtra("url", url)
        // Request code 5 lets the receiving activity's onActivityResult tell this launch apart
        // from others.
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * 使用“facebook”等第三方账户登录，进入wauthen5服务器获取token
     *
     * @param thirdName 第三方账户名称
     */
    private fun startWauthen5Login(thirdName: String) {
        // Same flow as startWauthen2Login, but builds the URL on the wauthen5 path.
        thirdPlatform = thirdName
        val deviceId :String =  DeviceUtils.getDeviceId(context)
        // 海外帐号中心OAuth HTTP认证
        val url =
            "https://passport.example/wauthen5/phone/sdk/thirdOauth?thirdname=" +thirdName + "&redirect=" + getRedirectUri(
                    context
            ) + "&deviceid=" + deviceId +"&source="+DeviceUtils.getSource(context)
        val intent = Intent(context, ThirdLoginWebView::class.java)
        intent.putExtra("url", url)
            activity.startActivityForResult(intent,requestCode)

    }

    /**
     * 选中第三方登录回调接口
     *
     * @param thirdName 第三方账号名称
     */
    override fun chooseThridPlatform(thirdName: String?) {
        System.out.print("${thirdName}")
        // Maps qq to qqsns and weibo to sina on wauthen2, and google and facebook to wauthen5. Any
        // other name, including null, launches nothing.
        when (thirdName) {
            "qq" -> {
                startWauthen2Login("qqsns")
            }
            "weibo" -> {
                startWauthen2Login("sina")
            }
            "google" -> {
                startWauthen5Login("google")
            }
            "facebook" -> {
                startWauthen5Login("facebook")
            }

        }
    }

    /**
     * 绑定上下文
     *
     * @param context
     */
    fun bindContext(context: Context) {
        // Holds whatever context the plugin passes in, which is the application context.
        this.context = context
    }

    /**
     * 绑定Activity界面
     *
     * @param activity
     */
    fun bindActivity(activity: Activity) {
        this.activity = activity
    }

    fun bindRealmid(realmid: String) {
        this.rid = realmid
    }

    /**
     * The method name is ignored, and every call replaces the single stored result.
     */
    fun registerResult(method: String, result: Result) {
        this.resultCallback = result
    }
}
