package example;

import analyticsserver.AnalyticsServer;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The README's start command: reads a JSON array of calls ({"channel", "method", "args", optional
 * "wait" in ms; $FILES stands for the app's files dir, where the files of the folder files/ beside
 * the calls file are put, and an argument "$BYTES/name" is the bytes of files/name, as Dart sends a
 * Uint8List) from the file named by -Dexample.calls and prints what the app does with each. The
 * analytics server stand-in runs meanwhile; what it received is printed at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintSystem.class, PdfDocumentNatives.class})
public class ExampleRun {
    @Test
    public void run() throws Exception {
        String file = System.getProperty("example.calls");
        AnalyticsServer server = new AnalyticsServer(AnalyticsServerRun.read("example/analytics-config2.json"),
                AnalyticsServerRun.read("example/analytics-appparams.json"));
        server.start(new InetSocketAddress("127.0.0.1", 18643), new InetSocketAddress("127.0.0.1", 443));
        try {
            play(file);
        } finally {
            server.stop();
        }
        System.out.println("analytics server received:");
        for (AnalyticsServer.Received received : server.received()) {
            boolean report = received.path.contains("report") || received.path.contains("post");
            System.out.println("  " + received.path + " " + received.code + (report ? " lines=" + received.lines() : ""));
        }
    }

    @SuppressWarnings("unchecked")
    private void play(String file) throws Exception {
        DartSide dart = new DartSide();
        // The files the calls name as $FILES/... are put in the app's files dir, as the Dart UI would have.
        File filesDir = dart.activity.getFilesDir();
        File[] samples = new File(Paths.get(file).getParent().toFile(), "files").listFiles();
        for (File sample : samples == null ? new File[0] : samples) {
            Files.copy(sample.toPath(), new File(filesDir, sample.getName()).toPath());
        }
        // The device has an app that receives shared images and PDFs.
        dart.addShareTarget("image/*");
        dart.addShareTarget("application/pdf");
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
                .replace("$FILES", filesDir.getPath()));
        System.out.println("started: " + dart.startedActivities());
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            Object args = call.opt("args");
            Object arguments = MethodChannel.unwrap(args);
            if (arguments instanceof Map) {
                for (Map.Entry<String, Object> arg : ((Map<String, Object>) arguments).entrySet()) {
                    if (arg.getValue() instanceof String && ((String) arg.getValue()).startsWith("$BYTES/")) {
                        arg.setValue(Files.readAllBytes(new File(filesDir, ((String) arg.getValue()).substring(7)).toPath()));
                    }
                }
            }
            String reply = dart.call(call.getString("channel"), call.getString("method"),
                    arguments, call.optLong("wait", 500));
            System.out.println(call.getString("channel") + "." + call.getString("method") + " " + (args == null ? "" : args));
            System.out.println("  reply: " + reply);
            for (String job : PrintSystem.jobs) {
                System.out.println("  printed: " + job);
            }
            PrintSystem.jobs.clear();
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
