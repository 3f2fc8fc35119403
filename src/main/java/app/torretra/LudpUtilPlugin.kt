/*
 * Connects a Flutter method channel named "ludp_util" to an analytics SDK's tracker.
 * onAttachedToEngine creates the channel, registers this object as its handler and keeps the
 * application context. onMethodCall then picks a branch by method name, reads that call's named
 * arguments, forwards them to the AnalyticsTracker singleton or to ExtraAnalyticsTracker, and
 * replies once. Most branches reply true. getPlatformVersion and getDeviceInfo reply with strings,
 * and unknown names get notImplemented.
 */
package app.torretra

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.NonNull
import com.lenovo.lps.reaper.sdk.AnalyticsTracker
import com.lenovo.lps.reaper.sdk.ExtraAnalyticsTracker
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import analytics2.EventParams
import org.json.JSONObject

/** LudpUtilPlugin */
class LudpUtilPlugin: FlutterPlugin, MethodCallHandler, ActivityAware  {

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  private lateinit var activity: Activity
  /**
   * Application context from the engine binding, used by every tracker call that takes a Context.
   * Because it is lateinit, reading it before onAttachedToEngine has run throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var context: Context

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity;
  }

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The Dart side must open a channel with this exact name, or its calls never reach this
    // handler.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ludp_util")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // After this, calls on the channel no longer reach this object until the plugin is attached to
    // an engine again.
    channel.setMethodCallHandler(null)
  }

  override fun onDetachedFromActivity() {}

  override fun onDetachedFromActivityForConfigChanges() {}

  /**
   * Each branch below ends by sending exactly one reply through result.
   */
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    }else if(call.method == "initialize"){
      AnalyticsTracker.getInstance().initialize(context);
      result.success(true);
    }else if(call.method == "showLog"){
      // A missing or null argument becomes false rather than failing the call.
      val isShowLog = call.argument<Boolean>("isShowLog") ?: false;
      AnalyticsTracker.getInstance().showLog(isShowLog);
      result.success(true);
    }else if(call.method == "initializeWithDeviceID"){
      // Either value may be null when the Dart side omits it, and it is passed on unchanged.
      val deviceID = call.argument<String>("deviceID");
      val deviceIDType = call.argument<String>("deviceIDType");
      AnalyticsTracker.getInstance().initializeWithDeviceID(context, deviceID, deviceIDType);
      result.success(true);
    }else if(call.method == "trackResume"){
      AnalyticsTracker.getInstance().trackResume(context);
      result.success(true);
    }else if(call.method == "trackPause"){
      AnalyticsTracker.getInstance().trackPause(context);
      result.success(true);
    }else if(call.method == "unInitialize"){
      // As with showLog, a missing flag is treated as false.
      val isInitialize = call.argument<Boolean>("isInitialize") ?: false;
      AnalyticsTracker.getInstance().unInitialize(isInitialize);
      result.success(true);
    }else if(call.method == "trackEvent"){
      val category = call.argument<String>("category");
      val action = call.argument<String>("action");
      val label = call.argument<String>("label");
      val value = call.argument<Int>("value");
      // Each element is a JSON object string. For example, {"pId":1,"pName":"tab","pValue":"home"}
      // leads to putCustom(1, "tab", "home").
      val params = call.argument<ArrayList<String>>("params");
      val eventParams = EventParams();
      if(params != null && params.isNotEmpty()){
        try{
          for(item in params){
            var jsonObject = JSONObject(item);
            // JSONObject.get throws when a key is missing, and these casts throw on other types,
            // such as pId sent as "1" or 1.5. Every such failure lands in the catch below.
            val pId = jsonObject.get("pId") as Int;
            val pName = jsonObject.get("pName") as String;
            val pValue = jsonObject.get("pValue") as String;
            eventParams.putCustom(pId, pName, pValue);
          }
        }catch (e: Exception){
          result.error("-1", e.message, e);
          // A reply has been sent; a second one would be rejected by the channel
          return;
        }
      }

      // When isEmpty() holds, only category and action are sent, and label and value are dropped.
      if(eventParams.isEmpty()){
        AnalyticsTracker.getInstance().trackEvent(category, action);
      }else{
        // The five-argument overload needs both label and value. If either is null, the call falls
        // back to the form without them.
        if(label != null && value != null){
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, eventParams);
        }else{
            AnalyticsTracker.getInstance().trackEvent(category, action, eventParams);
        }
      }
      result.success(true);
    }else if(call.method == "trackPageResume"){
      val page = call.argument<String>("page");
      val framePageName = call.argument<String>("framePageName");
      val extraParams = call.argument<HashMap<String, Any>>("extraParams");
      // framePageName wins over extraParams, which is only checked when framePageName is null.
      if(framePageName != null){
        AnalyticsTracker.getInstance().trackPageResume(page, framePageName);
      }else if(extraParams != null && extraParams.isNotEmpty()){
        // Each value is turned into its string form, so 3 becomes "3" and true becomes "true". The
        // result is then copied into a HashMap<String, String>.
        ExtraAnalyticsTracker.trackPageResume(page, HashMap(extraParams.entries.associate { it.key to it.value.toString() }));
      }else{
        AnalyticsTracker.getInstance().trackPageResume(page);
      }
      result.success(true);
    }else if(call.method == "trackPagePause"){
      val page = call.argument<String>("page");
      val framePageName = call.argument<String>("framePageName");
      val extraParams = call.argument<HashMap<String, Any>>("extraParams");
      // Same precedence as trackPageResume: framePageName first, then non-empty extraParams, then
      // page alone.
      if(framePageName != null){
        AnalyticsTracker.getInstance().trackPagePause(page, framePageName);
      }else if(extraParams != null && extraParams.isNotEmpty()){
        ExtraAnalyticsTracker.trackPagePause(page, HashMap(extraParams.entries.associate { it.key to it.value.toString() }));
      }else{
        AnalyticsTracker.getInstance().trackPagePause(page);
      }
      result.success(true);
    }else if(call.method == "trackThrowable"){
      val error = call.argument<String>("error");
      // Only the message text comes over the channel, so the Exception is built here. Its stack
      // trace therefore points into this method.
      AnalyticsTracker.getInstance().trackThrowable(Exception(error));
      result.success(true);
    }else if(call.method == "trackInstalledApps"){
      val isInstalledApps = call.argument<Boolean>("isInstalledApps") ?: false;
      AnalyticsTracker.getInstance().trackInstalledApps(isInstalledApps);
      result.success(true);
    }else if(call.method == "trackEventBegin"){
      val eventBegin = call.argument<String>("eventBegin");
      AnalyticsTracker.getInstance().trackEventBegin(eventBegin);
      result.success(true);
    }else if(call.method == "trackEventEnd"){
      val eventEnd = call.argument<String>("eventEnd");
      AnalyticsTracker.getInstance().trackEventEnd(eventEnd);
      result.success(true);
    }else if(call.method == "trackEventDuration"){
      val action = call.argument<String>("action");
      // Reading the argument as Number accepts either Int or Long from the codec, and toLong
      // handles both the same way. For example, 1500 gives 1500L, and a missing value gives 0.
      val duration = call.argument<Number>("duration")?.toLong() ?: 0L;
      AnalyticsTracker.getInstance().trackEventDuration(action, duration);
      result.success(true);
    }else if(call.method == "getDeviceInfo"){
      val deviceInfo = AnalyticsTracker.getInstance().getDeviceInfo(context);
      // The reply is a JSON string built from the device info map, not a map, so the Dart side has
      // to parse it.
      val jsonObject = JSONObject(deviceInfo.toMap());
      result.success(jsonObject.toString());
    }else {
      // Any unmatched method name ends up here.
      result.notImplemented()
    }
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
}
