package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lenovo.lfh.smartscanner.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Dart UI: starts MainActivity as Android does, sends method calls through the engine's
 * messenger to the handlers the plugins registered, runs the main looper and background work until a
 * reply comes (or the wait ends), and describes replies, calls the native side sends back and the
 * activities the app started.
 */
public final class DartSide {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final List<String> fromNative = new ArrayList<>();
    private final DartExecutor messenger;

    public DartSide() {
        // FileProvider keeps the roots it resolved in a static map; each Robolectric test has a new files dir.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The device prints: PrintManager is then served (PrintSystem plays the print spooler).
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        messenger = activity.getFlutterEngine().getDartExecutor();
        messenger.setDartMessageHandler((message, reply) -> {
            MethodCall call = MethodChannel.decodeMethodCall(message);
            synchronized (fromNative) {
                fromNative.add(call.method + " " + JSONObject.wrap(call.arguments));
            }
        });
    }

    /**
     * Sends one call; the answer is "success <json>" ("success <n> bytes" for bytes), "error <code> <message>",
     * "not implemented" or "no reply".
     */
    public String call(String channel, String method, Object args, long waitMillis) {
        String[] answer = new String[1];
        messenger.handleMessageFromDart(channel, MethodChannel.encodeMethodCall(new MethodCall(method, args)), reply -> {
            String text = "not implemented";
            if (reply != null) {
                try {
                    JSONArray envelope = new JSONArray(MethodChannel.decode(reply));
                    Object value = MethodChannel.unwrap(envelope.opt(0));
                    text = envelope.length() != 1 ? "error " + envelope.opt(0) + " " + envelope.opt(1)
                            : "success " + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : envelope.opt(0));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            synchronized (answer) {
                answer[0] = text;
            }
        });
        long end = System.currentTimeMillis() + waitMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (answer) {
                if (answer[0] != null) {
                    return answer[0];
                }
            }
            if (System.currentTimeMillis() > end) {
                return "no reply";
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String call(String channel, String method, Object args) {
        return call(channel, method, args, 500);
    }

    /** Puts an app on the device that receives ACTION_SEND of this type. */
    public void addShareTarget(String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.receiver";
        info.activityInfo.name = "Receiver";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    /** The activities started since the last look, oldest first, one line each. */
    public List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, describe(intent));
        }
        return started;
    }

    public static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction());
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().getShortClassName());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=")
                        .append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
            }
        }
        return text.toString();
    }
}
