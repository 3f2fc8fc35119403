/*
 * Supplies one identifier pair for the device through a process-wide instance. getDeviceId returns
 * an id and its type. It prefers an id the app set with setAppDeviceId, then the system
 * android_id, then a random hex UUID that is kept in memory and saved through PrefsStore under
 * "deviceid", so it survives restarts. The android id is read lazily and cached once non-null. The
 * other identifier fields start empty and are only returned by their getters.
 */
package app.telemetry;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import analytics3.LogHelper;

/**
 * Device information utility
 */

public final class DeviceIdentify {
    /**
     * Shared instance created by whichever getInstance method runs first; later calls return it
     * and ignore their context argument.
     */
    public static DeviceIdentify instance;
    public Context context;
    public String uuid;                // random uuid, used when the android id is not available
    public String androidId;       // cached android id

    public String appDeviceId;
    public String appDeviceIdType;

    public String oaid;
    public String reservedId;
    public String reservedInfo;
    public String reservedValue;
    public String imsi;
    public String meid;
    public String mac;
    public String userAgent = "";
    public String channel = "";
    public PrefsStore prefsStore;      // uuid generated and store here

    /**
     * Opens the preference store at once and sets each reserved identifier to an empty string, so
     * their getters start out returning empty strings rather than null.
     */
    public DeviceIdentify(Context context, boolean bEnableProcesHelper) {
        LogHelper.info("DeviceIdentify", "construct DeviceIdentify.");
        this.context = context;
        this.prefsStore = new PrefsStore(context);

        oaid = "";
        reservedId = "";
        reservedInfo = "";
        reservedValue = "";
        imsi = "";
        meid = "";
        mac = "";
    }

    public static synchronized DeviceIdentify getInstance(Context c) {
        if (instance == null) {
            instance = new DeviceIdentify(c, false);
        }

        return instance;
    }

    /**
     * Passes true instead of false to the constructor; if getInstance already ran, the existing
     * instance is returned unchanged.
     */
    public static synchronized DeviceIdentify getInstanceWithFlag(Context context) {
        if (instance == null) {
            instance = new DeviceIdentify(context, true);
        }

        return instance;
    }

    /**
     * Returns null both when the settings read throws and when the value is one of the two
     * rejected strings, so callers handle those cases alike.
     */
    public final String readAndroidId() {
        String id = null;
        try {
            id = Settings.System.getString(this.context.getContentResolver(), "android_id");
        } catch(Exception e) {
            LogHelper.exception("DeviceIdentify", "", e);
        }

        // values that do not identify a single device are rejected
        if ("unknown".equalsIgnoreCase(id)) {
            id = null;
        } else if ("9774d56d682e549c".equalsIgnoreCase(id)) {
            id = null;
        }

        return id;
    }



    public String[]  getDeviceId() {
        // Both parts must be non-empty; setting only the id, or an empty type, falls through to
        // the android id path.
        if (!TextUtils.isEmpty(this.appDeviceId) && !TextUtils.isEmpty(this.appDeviceIdType)) {
            LogHelper.verbose("DeviceIdentify", "appDeviceID: " + this.appDeviceId);
            LogHelper.verbose("DeviceIdentify", "appDeviceIDType: " + this.appDeviceIdType);
            return new String[] {this.appDeviceId, this.appDeviceIdType};
        }

        String[]  result;
        // check if android id can be read
        if (null == this.androidId) {
            // Retried on every call while null, so a later successful read takes priority over the
            // uuid fallback.
            this.androidId = readAndroidId();
        }

        // try android id first
        if (null != this.androidId) {
            result = new String[]{this.androidId, "androidId"};
            return result;
        } else if (null != this.uuid) {
            result = new String[]{this.uuid, "uuid"};
            return result;
        } else {
            // The saved value is checked before a new one is generated, so the same uuid is reused
            // across process restarts; the empty default means nothing is saved yet.
            this.uuid = this.prefsStore.getString("deviceid", "");
            if (TextUtils.isEmpty(this.uuid)) {
                // Removing the hyphens from the 8-4-4-4-12 groups leaves 32 hex characters.
                this.uuid = UUID.randomUUID().toString().replace("-", "");
                this.prefsStore.putString("deviceid", this.uuid);
            }
            result = new String[]{this.uuid, "uuid"};
            return result;
        }
    }

    public String getMeid() {
        return this.meid;
    }

    public String getOaid() {
        return this.oaid;
    }

    public String getImsi() {
        return this.imsi;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getMac() {
        return this.mac;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setAppDeviceId(String id, String idType) {
        this.appDeviceId = id;
        this.appDeviceIdType = idType;
        LogHelper.verbose("DeviceIdentify", "appDeviceID: " + this.appDeviceId);
        LogHelper.verbose("DeviceIdentify", "appDeviceIDType: " + this.appDeviceIdType);
    }
}
