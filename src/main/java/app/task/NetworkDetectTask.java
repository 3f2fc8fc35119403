/*
 * Builds a network-probe event in the __DETECT__ category when the device is connected, by
 * overriding getEvent from EventSaveTask. TaskFactory.newDetectTask sets the type and target
 * before the task runs, and getEvent reads both, so they must be set first. A Domain probe pings
 * the target twice, but only if it passes isHostName, and resolves it twice. Every other type
 * checks HTTP twice. Each result becomes a numbered custom parameter keyed by the target.
 */
package app.task;

import app.config.ServerConfigStorage;
import app.analytics.AnalyticsSdk;
import app.telemetry.NetworkState;
import analytics2.EventParams;
import app.util.DetectType;
import app.util.FileUtil;
import analytics3.DbConfig.SessionState.Level;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.db.Event;

/**
 * @FileName: app.task.NetworkDetectTask.java
 * @Description: 网络探测task
 */
public class NetworkDetectTask extends EventSaveTask {
    /**
     * Chooses the branch in getEvent: DetectType.Domain gives the ping and resolve probe, and any
     * other value gives the HTTP probe. It must not be null, because equals is called on it.
     */
    private DetectType type;
    /**
     * Host or URL to probe. When it is null or empty, the event is still returned, but with no
     * custom parameters.
     */
    private String target;

    /**
     * TaskFactory creates this task with false for the toDb flag.
     */
    public NetworkDetectTask(boolean toDb) {
        super(toDb);
    }

    @Override
    protected Event getEvent() {
        // When there is no connection, no probe runs and null is returned.
        if (NetworkState.isConnected()) {
            String category = "__DETECT__";
            EventParams params;
            if (type.equals(DetectType.Domain)) {
                // label: EventLabel
                String label = "Domain";
                // value: EventValue type 0
                String value = "TRAFFIC_NOT_PERMITTED";
                // value: EventValue type 1
                String value1 = "TRAFFIC_NOT_PERMITTED";
                // value: EventValue type 2
                String value2 = "TRAFFIC_NOT_PERMITTED";
                // value: EventValue type 3
                String value3 = "TRAFFIC_NOT_PERMITTED";

                String packageName = AnalyticsSdk.getInstance().getContext().getPackageName();
                String version = AnalyticsSdk.getInstance().getVersionName();
                // DNS settings of the device, sent along with the event
                String dns = FileUtil.execCommand("getprop", "dns");
                String appkey = AnalyticsSdk.getInstance().getApplicationToken();
                String channel = AnalyticsSdk.getInstance().getChannel();

                // Priority is looked up by the category and label pair, so Domain and Http events
                // can get different levels.
                Level priority = ServerConfigStorage.getInstance().getEventPriority(category,
                        label);

                params = new EventParams();
                if (target != null && target.length() > 0) {
                    // Without report permission the probes are skipped, but all four parameters
                    // are still added, each holding TRAFFIC_NOT_PERMITTED.
                    if (AnalyticsTracker.getInstance().isPermitReportData()) {
                        // The ping command is built by formatting the target into a command
                        // string, so ping runs only for targets made of host-name characters.
                        // Resolution below runs for any non-empty target.
                        if (isHostName(target)) {
                            // ping result #1
                            value = FileUtil.execCommand(String.format("ping -c 3 %s", target), "");
                            // ping result #2
                            value1 = FileUtil.execCommand(String.format("ping -c 3 %s", target), "");
                        }
                        // host resolution #1
                        value2 = FileUtil.resolveHost(target);
                        // host resolution #2
                        value3 = FileUtil.resolveHost(target);

                    }
                    // set EventParams
                    params.putCustom(1, target, value);
                    // Slots 1 to 4 hold ping 1, ping 2, resolve 1 and resolve 2. A target failing
                    // isHostName keeps TRAFFIC_NOT_PERMITTED in slots 1 and 2 even when reporting
                    // is permitted.
                    params.putCustom(2, target, value1);
                    params.putCustom(3, target, value2);
                    params.putCustom(4, target, value3);
                }
                // The getprop dns output is passed in the position where the Http branch passes an
                // empty string.
                return new Event(packageName, version, category, label, dns, 1.0, appkey, channel,
                        priority, params);

            } else {
                // label: EventLabel
                String label = "Http";
                // value: EventValue type 0
                String value = "TRAFFIC_NOT_PERMITTED";
                // value: EventValue type 1
                String value1 = "TRAFFIC_NOT_PERMITTED";

                String appkey = AnalyticsSdk.getInstance().getApplicationToken();
                String channel = AnalyticsSdk.getInstance().getChannel();
                String packageName = AnalyticsSdk.getInstance().getContext().getPackageName();
                String version = AnalyticsSdk.getInstance().getVersionName();

                Level priority = ServerConfigStorage.getInstance().getEventPriority(category,
                        label);

                params = new EventParams();
                if (target != null && target.length() > 0) {
                    if (AnalyticsTracker.getInstance().isPermitReportData()) {
                        // String.valueOf turns the checkHttp result into text. The check runs
                        // twice, so slots 1 and 2 hold separate attempts.
                        value = String.valueOf(FileUtil.checkHttp(target));
                        value1 = String.valueOf(FileUtil.checkHttp(target));
                    }
                    // set EventParams
                    params.putCustom(1, target, value);
                    params.putCustom(2, target, value1);
                }
                return new Event(packageName, version, category, label, "", 1.0, appkey, channel,
                        priority, params);
            }
        } else {
            return null;
        }
    }

    public void setType(DetectType type) {
        this.type = type;
    }

    /**
     * Accepts only ASCII letters, digits, '.', '-', ':' and '_', and rejects a leading '-', which
     * ping would read as an option. For example, "example.com" passes, "a b" fails on the space
     * and "-c" fails on its first character. It needs at least one character, because charAt(0) is
     * read first; getEvent only calls it with a non-empty target.
     */
    private static boolean isHostName(String host) {
        if (host.charAt(0) == '-') {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            boolean allowed = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == ':' || c == '_';
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the host or URL that getEvent later probes.
     */
    public void setTarget(String target, String port) {
        this.target = target;
    }
}
