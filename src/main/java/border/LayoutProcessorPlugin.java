/*
 * Bridges a Flutter method channel named "layout_processor_plugin" to the layout-processing
 * library. onMethodCall dispatches on the method name, decodes image bytes or opens a file path,
 * calls the library, and returns the result to Dart. Points travel in both directions as lists of
 * maps with "x" and "y" keys. onAttachedToEngine must run first, because it stores the binding and
 * creates the channel that later calls use. Token setup runs on a new thread and reports its
 * status twice: once through the call's Result, and once through the shared Handler as a
 * "payoffToken" call back into Dart.
 */
package border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.lenovo.device.dolphin.sdk.model.DocType;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.edu.layout_processor_plugin.LayoutProcessor;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutProcessorPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Created in onAttachedToEngine; the Handler callback uses it to call back into Dart.
     */
    public MethodChannel channel;
    /**
     * Kept so the initToken worker thread can get the application context.
     */
    public FlutterPlugin.FlutterPluginBinding binding;
    /**
     * Forwards messages whose what is 10201 to Dart as "payoffToken", with the boolean taken from
     * obj. The Handler is bound to the looper of the thread that constructs the plugin, so
     * invokeMethod runs there and not on the initToken worker thread. Returning false lets the
     * Handler's own handleMessage run afterwards.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message message) {

            if (message.what == 10201) {
                boolean status = (boolean) message.obj;// token初始化是否成功
                LayoutProcessorPlugin.getChannel(LayoutProcessorPlugin.this).invokeMethod("payoffToken", status);
            }
            return false;
        }

    });

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
        // The channel name has to match the name used on the Dart side, or calls never reach this
        // handler.
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "layout_processor_plugin");
        this.channel.setMethodCallHandler(this);
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the call handler is cleared; the channel and binding fields keep their references.
        this.channel.setMethodCallHandler(null);
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("initToken")) {
            // Reads the "ak" and "sk" arguments, then runs both initialisations off the calling
            // thread.
            final String account = call.argument("ak");
            final String key = call.argument("sk");
            new Thread() {
                @Override // java.lang.Thread, java.lang.Runnable
                public void run() {
                    super.run();
                    // The context comes from the stored binding, so onAttachedToEngine must
                    // already have run.
                    Context context = LayoutProcessorPlugin.getBinding(LayoutProcessorPlugin.this).getApplicationContext();
                    LayoutProcessor.initDolphin(context, account, key, new BooleanCallback() {
                        @Override // border.BooleanCallback
                        public void onResult(boolean status) {
                            // Message.obtain takes a pooled Message; what=10201 routes it to the
                            // handler branch that calls payoffToken.
                            Message message = Message.obtain();
                            message.what = 10201;
                            message.obj = status;
                            Handler handler = LayoutProcessorPlugin.getHandler(LayoutProcessorPlugin.this);
                            handler.sendMessage(message);
                            // The same status also completes the initToken call itself.
                            result.success(status);
                        }

                        @Override // border.BooleanCallback
                        public void onError(String message, int errorCode) {
                            // On error, Dart still gets payoffToken with false. The call then
                            // fails with the numeric code turned into a string, so 7 becomes "7".
                            Message payoff = Message.obtain();
                            payoff.what = 10201;
                            payoff.obj = Boolean.FALSE;
                            getHandler(LayoutProcessorPlugin.this).sendMessage(payoff);
                            result.error(errorCode + "", message, null);
                        }

                    });

                    // Called after initDolphin returns, with the same credentials, whatever status
                    // that call reported; its own outcome is not sent to Dart.
                    LayoutProcessor.initOrca(context, account, key);
                }

            }.start();
        } else if (call.method.equals("detectBorder")) {
            // The bytes must be non-null encoded image data; decodeByteArray returns null when it
            // cannot decode them.
            byte[] bytes = call.argument("image");
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            // Detection here is fixed to DocType.DOCUMENT. A null result becomes an empty list;
            // four corners become four maps such as {"x":10,"y":20}.
            Point[] points = LayoutProcessor.detectBorderPoints(bm, DocType.DOCUMENT, null);
            List<HashMap> pointsList = new ArrayList<>();
            if (points == null) {
                result.success(pointsList);
                return;
            }
            for (Point point : points) {
                HashMap<String, Integer> pointMap = new HashMap<>();
                pointMap.put("x", point.x);
                pointMap.put("y", point.y);
                pointsList.add(pointMap);
            }
            result.success(pointsList);
        } else if (call.method.equals("detectBorderWithPath")) {
            String path = call.argument("path");

            // Asynchronous variant that reads the file at "path"; the Result is completed from the
            // callback, on whichever thread the library calls it from.
            LayoutProcessor.detectBorderAsync(new File(path), DocType.DOCUMENT, null, new BorderCallback() {
                @Override // border.BorderCallback
                public void onBorders(Point[] points) {
                    List<HashMap> pointsList = new ArrayList<>();
                    if (points == null) {
                        result.success(pointsList);
                        return;
                    }
                    for (Point point : points) {
                        HashMap<String, Integer> pointMap = new HashMap<>();
                        pointMap.put("x", point.x);
                        pointMap.put("y", point.y);
                        pointsList.add(pointMap);
                    }
                    result.success(pointsList);
                }

                @Override // border.BorderCallback
                public void onError(String message, int errorCode) {
                    result.error(errorCode + "", message, null);
                }

            });
        } else if (call.method.equals("trackingBorder")) {
            byte[] bytes = call.argument("image");
            final Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            // Each trackingBorder call registers a new listener bound to its own Result, and does
            // so before the frame is passed to trackBorder.
            LayoutProcessor.setBorderTrackingListener(new TrackingCallback() {
                @Override // border.TrackingCallback
                public void onBorders(Point[] points) {
                    List<HashMap> pointsList = new ArrayList<>();
                    if (points == null) {
                        result.success(pointsList);
                        return;
                    }
                    for (Point point : points) {
                        HashMap<String, Integer> pointMap = new HashMap<>();
                        pointMap.put("x", point.x);
                        pointMap.put("y", point.y);
                        pointsList.add(pointMap);
                    }
                    result.success(pointsList);
                }

                @Override // border.TrackingCallback
                public void onError(String message) {
                    // Uses the fixed error code "trackingBorder" because TrackingCallback supplies
                    // no numeric code.
                    result.error("trackingBorder", message, null);
                }

            });
            LayoutProcessor.trackBorder(bm);
        } else if (call.method.equals("enhanceImage")) {
            byte[] bytes = call.argument("image");
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // "points" must be a non-null list of maps. Entries missing "x" or "y" are dropped, so
            // [{x:1,y:2},{x:3}] yields only Point(1,2).
            List<Map<String, Integer>> points = call.argument("points");
            List<Point> pointsList = new ArrayList<>();
            for (Map<String, Integer> pointMap : points) {
                if (pointMap.containsKey("x") && pointMap.containsKey("y")) {
                    int x = pointMap.get("x").intValue();
                    int y = pointMap.get("y").intValue();
                    pointsList.add(new Point(x, y));
                }
            }
            // Fully qualified because the imported Border is the other library's type, used by
            // recognizeLine and convertBorders.
            com.lenovo.device.dolphin.sdk.model.Border border = new com.lenovo.device.dolphin.sdk.model.Border();

            border.points = pointsList.toArray(new Point[0]);
            // "imageType" must be present as an Integer. Codes that are not listed keep the
            // DOCUMENT default, so 2, 3 or 9 all enhance as DOCUMENT.
            int imageType = ((Integer) call.argument("imageType")).intValue();
            DocType type = DocType.DOCUMENT;

            // Map the image type code sent from Flutter to a document type
            if (imageType == 0) {
                type = DocType.WHITE_BOARD;
            } else if (imageType == 1) {
                type = DocType.DOCUMENT;
            } else if (imageType == 4) {
                type = DocType.ORDINARY_TEXT;
            } else if (imageType == 5) {
                type = DocType.PPT;
            }

            // The enhanced bytes go straight back to Dart as a byte array.
            byte[] img = LayoutProcessor.enhanceToPng(bm, border, type);
            result.success(img);
        } else if (call.method.equals("enhanceImageWithPath")) {
            // Path-based variant: it filters points and maps the type like enhanceImage, but
            // enhancement is asynchronous and the callback completes the Result.
            String path = call.argument("path");
            File imgFile = new File(path);

            List<Map<String, Integer>> points = call.argument("points");
            List<Point> pointsList = new ArrayList<>();

            for (Map<String, Integer> pointMap : points) {
                if (pointMap.containsKey("x") && pointMap.containsKey("y")) {
                    int x = pointMap.get("x").intValue();
                    int y = pointMap.get("y").intValue();
                    pointsList.add(new Point(x, y));
                }
            }
            com.lenovo.device.dolphin.sdk.model.Border border = new com.lenovo.device.dolphin.sdk.model.Border();
            border.points = pointsList.toArray(new Point[0]);

            int imageType = ((Integer) call.argument("imageType")).intValue();
            DocType type = DocType.DOCUMENT;

            // Same mapping as enhanceImage: 0 is WHITE_BOARD, 1 DOCUMENT, 4 ORDINARY_TEXT, 5 PPT,
            // and anything else DOCUMENT.
            if (imageType == 0) {
                type = DocType.WHITE_BOARD;
            } else if (imageType == 1) {
                type = DocType.DOCUMENT;
            } else if (imageType == 4) {
                type = DocType.ORDINARY_TEXT;
            } else if (imageType == 5) {
                type = DocType.PPT;
            }
            LayoutProcessor.enhanceAsync(imgFile, border, type, new ImageCallback() {
                @Override // border.ImageCallback
                public void onImage(byte[] image) {
                    result.success(image);
                }

                @Override // border.ImageCallback
                public void onError(String message, int errorCode) {
                    result.error(errorCode + "", message, null);
                }

            });
        } else if (call.method.equals("detectText")) {
            byte[] bytes = call.argument("image");
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Each detected text line's border becomes a list of point maps, so the reply is a
            // list of lists.
            List<List> pointList = convertBorders(LayoutProcessor.detectTextLines(bm));
            result.success(pointList);
        } else if (call.method.equals("recognizeLineText")) {
            byte[] bytes = call.argument("image");
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            List<Map<String, Integer>> points = call.argument("points");
            List<Point> pointList = new ArrayList<>();
            for (Map<String, Integer> pointMap : points) {
                if (pointMap.containsKey("x") && pointMap.containsKey("y")) {
                    int x = pointMap.get("x").intValue();
                    int y = pointMap.get("y").intValue();
                    pointList.add(new Point(x, y));
                }
            }
            // Wraps the points in the imported Border through its array constructor. The
            // recognition result is returned to Dart unchanged.
            Border border = new Border(pointList.toArray(new Point[0]));
            result.success(LayoutProcessor.recognizeLine(bm, border));
        } else {
            result.notImplemented();
        }
    }

    /**
     * Static accessors that let the anonymous Handler callback and the worker thread reach
     * instance fields through an explicit instance.
     */
    public static MethodChannel getChannel(LayoutProcessorPlugin layoutProcessorPlugin) {
        return layoutProcessorPlugin.channel;
    }

    public static FlutterPlugin.FlutterPluginBinding getBinding(LayoutProcessorPlugin layoutProcessorPlugin) {
        return layoutProcessorPlugin.binding;
    }

    public static Handler getHandler(LayoutProcessorPlugin layoutProcessorPlugin) {
        return layoutProcessorPlugin.handler;
    }

    /**
     * Two borders of four points each give [[4 maps],[4 maps]]; an empty input list gives an empty
     * list.
     */
    public static List<List> convertBorders(List<Border> borders) {
        List<List> dst = new ArrayList<>();
        for (Border border : borders) {
            List<HashMap> hlist = new ArrayList<>();
            for (Point point : border.getPoints()) {
                HashMap<String, Integer> pointMap = new HashMap<>();
                pointMap.put("x", point.x);
                pointMap.put("y", point.y);
                hlist.add(pointMap);
            }
            dst.add(hlist);
        }
        return dst;
    }
}
