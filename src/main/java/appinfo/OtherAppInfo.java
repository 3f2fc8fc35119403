package appinfo;

/**
 * Another app whose data files this SDK reports: from the server's OtherAPPInfo entries
 * (token:package:versionName:category:versionCode), a folder under the reaper directory, or a
 * moved data file's name.
 */
public class OtherAppInfo {

    private String appToken;
    private int category = -1;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String channel;
    private int dataType;
    private String extra;
    private String appName;
    private boolean allowed;
    private String dataPath;

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getAppKey() {
        return appToken;
    }

    /** The category from OtherAPPInfo: 0 leaves page views out, 1 sends only page views, -1 all. */
    public void setCategory(int category) {
        this.category = category;
    }

    public int getFilterType() {
        return category;
    }

    /** Allowed apps go to the collector with their own key and channel. */
    public boolean isEnabled() {
        return allowed;
    }

    /** Appended to the SDK version of an allowed app's data. */
    public String getSuffix() {
        return extra;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean getAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    @Override
    public String toString() {
        return "OtherAppInfo{appName=" + appName + ", packageName=" + packageName + ", versionName=" + versionName
                + ", versionCode=" + versionCode + ", channel=" + channel + ", extra=" + extra + ", dataType="
                + dataType + ", allowed=" + allowed + ", category=" + category + ", dataPath=" + dataPath + "}";
    }
}
