/*
 * Collects device and application details into one mutable holder, filled by applyDeviceInfo and
 * applyAppInfo and read back as a map, a JSON string or a debug string. The two apply methods set
 * disjoint fields, so they can run in any order. Any field left unset stays null, except channel,
 * which starts as "All". toMap fixes the key names that toJson also uses.
 */
package analytics2;

import app.analytics.AppConfig;
import app.analytics.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceAndAppInfo {

    public String deviceId;

    public String deviceIdType;

    public String osVersion;

    public String deviceModel;

    public String resolution;

    public String manufacture;

    public String imsi;

    public String applicationToken;

    /**
     * This default holds until applyAppInfo or setChannel replaces it, even with null.
     */
    public String channel = "All"; // 应用渠道

    public String deviceIdAssignedByServer;

    public DeviceAndAppInfo() {
        super();
    }

    /**
     * Copies the token and channel from the app config; a null channel there overwrites the "All"
     * default.
     */
    public void applyAppInfo(AppConfig application) {
        setApplicationToken(application.getApplicationToken());
        setChannel(application.getChannel());
    }

    /**
     * Copies eight device details through their setters; calling it again overwrites all eight.
     */
    public void applyDeviceInfo(DeviceInfo deviceInfo) {
        setDeviceId(deviceInfo.getDeviceIdentifier());
        setDeviceIdType(deviceInfo.getDeviceIdentifierType());
        setOsVersion(deviceInfo.getOsVersion());
        setDeviceModel(deviceInfo.getDeviceModel());
        setResolution(deviceInfo.getScreenResolution());
        setManufacture(deviceInfo.getManufacturer());
        setImsi(deviceInfo.getImsi());
        setDeviceIdAssignedByServer(deviceInfo.getCarrier());
    }

    public final void setApplicationToken(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIdAssignedByServer(String deviceIdAssignedByServer) {
        this.deviceIdAssignedByServer = deviceIdAssignedByServer;
    }

    public final void setDeviceIdType(String deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public final void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public Map<String, String> toMap() {
        // A LinkedHashMap keeps insertion order, so the keys come out in the order put below;
        // unset fields stay in the map as null values.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("deviceId", this.deviceId);
        map.put("deviceIdType", this.deviceIdType);
        map.put("osVersion", this.osVersion);
        map.put("deviceModel", this.deviceModel);
        map.put("resolution", this.resolution);
        map.put("manufacture", this.manufacture);
        map.put("imsi", this.imsi);
        map.put("applicationToken", this.applicationToken);
        map.put("channel", this.channel);
        map.put("deviceIdAssignedByServer", this.deviceIdAssignedByServer);
        return map;
    }

    /**
     * Built from toMap, so the key names are defined in one place.
     */
    public String toJson() {
        // The same keys, in the same order, with each value quoted and escaped.
        return new JSONObject(toMap()).toString();
    }

    /**
     * Lists the fields in the same order as toMap.
     */
    @Override
    public String toString() {
        //@formatter:off
        return "DeviceAndAppInfo [deviceId=" + this.deviceId
                + ", deviceIdType=" + this.deviceIdType + ", osVersion="
                + this.osVersion + ", deviceModel=" + this.deviceModel
                + ", resolution=" + this.resolution + ", manufacture="
                + this.manufacture + ", imsi=" + this.imsi
                + ", applicationToken=" + this.applicationToken + ", channel="
                + this.channel + ", deviceIdAssignedByServer="
                + this.deviceIdAssignedByServer + "]";
        //@formatter:on
    }
}
