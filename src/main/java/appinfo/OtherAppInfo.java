package appinfo;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 * Another app whose analytics data this app sends along.
 */
public class OtherAppInfo {
    private String appToken;
    private int category;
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

    public void setCategory(int category) {
        this.category = category;
    }

    public int getFilterType() {
        return category;
    }

    public boolean isEnabled() {
        return allowed;
    }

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
        return appName + "_" + packageName + "_" + channel + "_" + extra + "_" + versionName + "_" + versionCode + "_" + dataType + "_" + allowed;
    }
}
