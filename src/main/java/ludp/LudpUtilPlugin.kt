/*
 * Connects a Flutter method channel named "ludp_util" to the analytics SDK's tracker singleton.
 * onAttachedToEngine creates the channel, registers this object as its handler and keeps the
 * application context. onMethodCall then routes each call by method name: it reads the call's
 * arguments, calls AnalyticsTracker or ExtraAnalyticsTracker, and replies with true or a string.
 * Unknown names get notImplemented. The context is lateinit, so onAttachedToEngine must run before
 * any call that uses it.
 */
package ludp

import android.app.Activity
import android.content.Context
import analytics2.DeviceAndAppInfo
import analytics2.EventParams
import com.lenovo.lps.reaper.sdk.AnalyticsTracker
import com.lenovo.lps.reaper.sdk.ExtraAnalyticsTracker
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONException
import org.json.JSONObject

class LudpUtilPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    private lateinit var channel: MethodChannel
    /**
     * Holds the application context from the engine binding, used by initialize,
     * initializeWithDeviceID, trackResume, trackPause and getDeviceInfo; reading it before
     * onAttachedToEngine throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Set only in onAttachedToActivity; the detach callbacks below leave it unchanged.
     */
    private lateinit var activity: Activity

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.getActivity()
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Dart calls reach onMethodCall only when sent on a channel with this exact name.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ludp_util")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext

    }

    override fun onDetachedFromActivity() {
    }


    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler stops dispatch; the stored context and activity are kept.
        channel.setMethodCallHandler(null)
    }

    @Throws(JSONException::class)
    override fun onMethodCall(call: MethodCall, result: Result) {
        // Replies with the OS release, e.g. "Android 13".
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else {
            if (call.method.equals("initialize")) {
//          获取sdk实例，同时必须传递一个Context
                AnalyticsTracker.getInstance().initialize(context)
//          用于标识初始化是否完成
                result.success(true)
            } else if (call.method.equals("showLog")) {
//            用户开启或关闭sdk logcat接口
//            boolean类型，true：开启，false：关闭
                val isShowLog: Boolean = call.argument<Boolean>("isShowLog") ?: false
                // A missing or null isShowLog argument falls back to false, so logging is turned
                // off.
                AnalyticsTracker.getInstance().showLog(isShowLog)
                result.success(true)
            } else if (call.method.equals("initializeWithDeviceID")) {
//            自定义设备ID及类型
                val deviceID: String? = call.argument("deviceID")
                val deviceIDType: String? = call.argument("deviceIDType")
                // deviceID and deviceIDType are passed to the SDK as given, null included.
                AnalyticsTracker.getInstance().initializeWithDeviceID(context, deviceID, deviceIDType)
                result.success(true)
            } else if (call.method.equals("trackResume")) {
                AnalyticsTracker.getInstance().trackResume(context)
                result.success(true)
            } else if (call.method.equals("trackPause")) {
                AnalyticsTracker.getInstance().trackPause(context)
                result.success(true)
            } else if (call.method.equals("unInitialize")) {
                // As with showLog, a missing flag becomes false.
                val isInitialize: Boolean = call.argument<Boolean>("isInitialize") ?: false
                AnalyticsTracker.getInstance().unInitialize(isInitialize)//释放sdk资源
                result.success(true)
            } else if (call.method.equals("trackEvent")) {
                var category = call.argument<String>("category")
                var action = call.argument<String>("action")
                // Each element is a JSON object string, e.g. {"pId":1,"pName":"k","pValue":"v"},
                // which becomes putCustom(1, "k", "v").
                var params = call.argument<ArrayList<String>>("params")
                var eventParams = EventParams()
                try {
                    if (params != null && params.isNotEmpty()) {
                        for (e in params) {
                            var paramBean = JSONObject(e)
                            // A missing key makes the JSONObject lookup throw JSONException. A pId
                            // sent as a string ("1") or as a number too large for Int fails the
                            // Int cast. In both cases control goes to the catch below.
                            var pId = paramBean["pId"] as Int
                            var pName = paramBean["pName"] as String
                            var pValue = paramBean["pValue"] as String
                            eventParams.putCustom(pId,pName,pValue)
                        }
                    }
                } catch (e: Exception) {
                    // Any bad entry discards all parsed entries: the call gets an error with code
                    // "-1" and returns before any event is tracked.
                    result.error("-1",e.message,e)
                    return
                }

                // A null or empty params list leaves eventParams empty, so the overload without
                // params is used.
                if (eventParams.isEmpty()){
                    AnalyticsTracker.getInstance().trackEvent(category, action)
                }else{
                    AnalyticsTracker.getInstance().trackEvent(category, action,eventParams)
                    // Debug printing happens only for events that carry params.
                    println("======paramMap:$eventParams")
                }

                result.success(true)
            } else if (call.method.equals("trackPageResume")) {
//        Activity的别名
                var page = call.argument<String>("page")
//        活动页面名称
                var framePageName = call.argument<String>("framePageName")
//        预留参数，其中key对应paramName，value对应paramValue
                var extraParams = call.argument<HashMap<*, *>>("extraParams")

                // framePageName takes precedence. For example, page "A" with framePageName "Host"
                // and non-empty extraParams calls only the two-string overload, and extraParams is
                // ignored. extraParams is checked only when framePageName is null.
                if (framePageName != null){
                    // “framePageName”表示这个Activity所在的宿主Activity名称
                    AnalyticsTracker.getInstance().trackPageResume(page,framePageName)
                }else{
                    if (extraParams != null && extraParams.isNotEmpty()){
                        // Map key代表参数id，也叫paramName，value代表参数值
                        ExtraAnalyticsTracker.trackPageResume(page,HashMap(extraParams.entries.associate { it.key.toString() to it.value.toString() }))
                    }else{
                        // 不需要统计hostpage
                        AnalyticsTracker.getInstance().trackPageResume(page)
                    }
                }
                result.success(true)
            }else if (call.method.equals("trackPagePause")) {
//            Activity的别名
                var page = call.argument<String>("page")
//            活动页面名称
                var framePageName = call.argument<String>("framePageName")
//            预留参数，其中key对应paramName，value对应paramValue
                var extraParams = call.argument<HashMap<*, *>>("extraParams")

                // Same selection as trackPageResume: framePageName first, then non-empty
                // extraParams, then page alone.
                if (framePageName != null){
                    // “framePageName”表示这个Activity所在的宿主Activity名称
                    AnalyticsTracker.getInstance().trackPagePause(page,framePageName)
                }else{
                    if (extraParams != null && extraParams.isNotEmpty()){
                        // Map key代表参数id，也叫paramName，value代表参数值
                        ExtraAnalyticsTracker.trackPagePause(page,HashMap(extraParams.entries.associate { it.key.toString() to it.value.toString() }))
                    }else{
                        // 不需要统计hostpage
                        AnalyticsTracker.getInstance().trackPagePause(page)
                    }
                }
                result.success(true)
            } else if (call.method.equals("trackThrowable")) {
                var error = call.argument<String>("error")
                // Only the message string crosses the channel. The SDK receives a new Exception
                // whose stack trace is created here, and whose message is null if no error was
                // sent.
                AnalyticsTracker.getInstance().trackThrowable(Exception(error))
                result.success(true)
            } else if (call.method.equals("trackInstalledApps")) {
//            用户开启或关闭sdk 获取设备上已安装app包数据上传接口
//            boolean类型，true：开启，false：关闭
                var isInstalledApps = call.argument<Boolean>("isInstalledApps") ?: false
                // A missing flag becomes false and turns the upload off.
                AnalyticsTracker.getInstance().trackInstalledApps(isInstalledApps)

                result.success(true)
            } else if (call.method.equals("trackEventBegin")) {
//            如果想要在指定的一段范围内统计某些动作的时长，可以调该接口，标记起始位置
                var eventBegin = call.argument<String>("eventBegin")
                // The name string, possibly null, is handed to the SDK without checks.
                AnalyticsTracker.getInstance().trackEventBegin(eventBegin)

                result.success(true)
            } else if (call.method.equals("trackEventEnd")) {
//            这个API与trackEventBegin配对使用，标记指定范围的结束位置
                var eventEnd = call.argument<String>("eventEnd")
                // Like trackEventBegin, the name is passed through unchanged.
                AnalyticsTracker.getInstance().trackEventEnd(eventEnd)

                result.success(true)
            } else if (call.method.equals("trackEventDuration")) {
// 与trackEventBegin和trackEventEnd不一样，这个接口直接上报指定的时长
                var action = call.argument<String>("action")
                // Read as Number so that both Int and Long values from the codec are accepted,
                // e.g. 1500 becomes 1500L. A missing duration reports 0.
                var duration: Long = call.argument<Number>("duration")?.toLong() ?: 0
                AnalyticsTracker.getInstance().trackEventDuration(action, duration)

                result.success(true)
            } else if (call.method.equals("trackAppUsageData")) {
                AnalyticsTracker.getInstance().trackAppUsageData()
                result.success(true)
            } else if (call.method.equals("getDeviceInfo")) {
                var deviceInfo: DeviceAndAppInfo? = AnalyticsTracker.getInstance().getDeviceInfo(context)
                // A null device info still replies with the string "{}". Otherwise the map from
                // toMap is serialized into a JSON string.
                result.success(JSONObject(deviceInfo?.toMap() ?: HashMap<String, String>()).toString())
            } else {
                // Any method name not matched above ends here.
                result.notImplemented()
            }
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }
}
