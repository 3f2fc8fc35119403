package example;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start command: reads a JSON array of calls ({"channel", "method", "args", optional
 * "wait" in ms}) from the file named by -Dexample.calls and prints what the app does with each.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        String file = System.getProperty("example.calls");
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        DartSide dart = new DartSide();
        System.out.println("started: " + dart.startedActivities());
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            Object args = call.opt("args");
            String reply = dart.call(call.getString("channel"), call.getString("method"),
                    args, call.optLong("wait", 500));
            System.out.println(call.getString("channel") + "." + call.getString("method") + " " + (args == null ? "" : args));
            System.out.println("  reply: " + reply);
            for (String started : dart.startedActivities()) {
                System.out.println("  started: " + started);
            }
            synchronized (dart.fromNative) {
                for (String sent : dart.fromNative) {
                    System.out.println("  invokeMethod: " + sent);
                }
                dart.fromNative.clear();
            }
        }
        analytics.AnalyticsRows.print();
    }
}
