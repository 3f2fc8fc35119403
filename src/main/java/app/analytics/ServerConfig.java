/*
 * Resolves the HTTPS endpoints the SDK talks to: config, statistics and app-parameter URLs built
 * on a config server, and report and post URIs built on a report server. init reads optional
 * custom servers from manifest metadata, but every getter re-resolves its base from the shared
 * ServerConfigStorage, so the host can change between calls. A cached URL or URI is rebuilt only
 * when it no longer contains the current base string. The random variants pick one host from the
 * stored address list per call.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.net.URI;
import java.security.SecureRandom;

import app.config.ServerConfigStorage;

import analytics3.AnalyticsLog;
import analytics3.LogHelper;

public class ServerConfig {

    public String statisUrl;
    public String configUrl;
    public String appParamsUrl;
    public Context context;
    public URI reportUri;
    public URI postUri;
    public URI reportUriRandom;
    public URI postUriRandom;
    public String reaperServer;
    public String configServer;
    public String customReaperServer;
    public String customConfigServer;
    /**
     * Set only by setCustomReaperUrl. Once true it stays true, and customReaperUrl then overrides
     * every other report host source.
     */
    public boolean customReaperUrlSet = false;
    public String customReaperUrl = null;
    /**
     * The last host chosen by resolveRandomHost. It is kept across calls when a new choice fails.
     */
    public String randomHost;

    public void init(Context app) {
        try {
            this.context = app;
            PackageManager pm = app.getPackageManager();
            ApplicationInfo appInfo;
            appInfo = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                this.customReaperServer = appInfo.metaData.getString("lenovo:customReaperServer");
                this.customConfigServer = appInfo.metaData.getString("lenovo:customConfigServer");
            }
            // Empty metadata values count as absent and fall back to the built-in server. Both
            // bases are overwritten by resolveConfigBase and resolveReportHost before any URL is
            // built.
            if (this.customReaperServer != null && this.customReaperServer.length() > 0) {
                this.reaperServer = this.customReaperServer;
                AnalyticsLog.logInfo("config: customReaperServer=" + this.reaperServer);
            } else {
                this.reaperServer = "https://reaper.example";
            }

            if (this.customConfigServer != null && this.customConfigServer.length() > 0) {
                this.configServer = this.customConfigServer;
            } else {
                this.configServer = "https://reaper.example";
            }
        }catch(Exception e) {
            LogHelper.exception("SDKConfig", e.getMessage(), e);
        }
    }

    public String getStatisUrl() {
        return buildStatisUrl();
    }

    public String getConfigUrl() {
        return buildConfigUrl();
    }

    public String getAppParamsUrl() {
        return buildAppParamsUrl();
    }

    public final String buildConfigUrl() {
        resolveConfigBase();
        // Rebuilt only when no cached URL exists or the cached one doesn't contain the current
        // base. A switch of base host produces a fresh URL, while an unchanged base reuses the
        // cached one.
        if(this.configUrl==null || !this.configUrl.contains(this.configServer)) {
            this.configUrl = new StringBuilder(this.configServer).append("/reaper/server/config2").toString();
        }
        this.configUrl = toHttps(this.configUrl);
        return this.configUrl;
    }

    public final String buildStatisUrl() {
        resolveConfigBase();
        if(this.statisUrl==null || !this.statisUrl.contains(this.configServer)) {
            this.statisUrl = new StringBuilder(this.configServer).append("/reaper/server/statis").toString();
        }
        this.statisUrl = toHttps(this.statisUrl);
        return this.statisUrl;
    }

    public final String buildAppParamsUrl() {
        resolveConfigBase();
        if(this.appParamsUrl==null || !this.appParamsUrl.contains(this.configServer)) {
            this.appParamsUrl = new StringBuilder(this.configServer).append("/reaper/server/appparams").toString();
        }
        this.appParamsUrl = toHttps(this.appParamsUrl);
        return this.appParamsUrl;
    }

    public URI getReportUri() {
        resolveReportHost();
        if(this.reportUri==null || !this.reportUri.toString().contains(this.reaperServer)) {
            String newUrl = toHttps(new StringBuilder(this.reaperServer).append("/reaper/server/report3").toString());
            this.reportUri = URI.create(newUrl);
        }
        return this.reportUri;
    }

    public URI getPostUri() {
        resolveReportHost();
        if(this.postUri==null || !this.postUri.toString().contains(this.reaperServer)) {
            String newUrl = toHttps(new StringBuilder(this.reaperServer).append("/reaper/server/post3").toString());
            this.postUri = URI.create(newUrl);
        }
        return this.postUri;
    }

    public URI getReportUriRandom() {
        resolveRandomHost();
        if(TextUtils.isEmpty(randomHost)) {
            // An empty or never-resolved random host falls back to the fixed report URI.
            return getReportUri();
        }else {
            if(this.reportUriRandom==null || !this.reportUriRandom.toString().contains(randomHost)) {
                String newUrl = toHttps(new StringBuilder(randomHost).append("/reaper/server/report3").toString());
                this.reportUriRandom = URI.create(newUrl);
            }
            return this.reportUriRandom;
        }
    }

    public URI getPostUriRandom() {
        resolveRandomHost();
        if(TextUtils.isEmpty(randomHost)) {
            return getPostUri();
        }else {
            if(this.postUriRandom==null || !this.postUriRandom.toString().contains(randomHost)) {
                String newUrl = toHttps(new StringBuilder(randomHost).append("/reaper/server/post3").toString());
                this.postUriRandom = URI.create(newUrl);
            }
            return this.postUriRandom;
        }
    }

    public final void resolveConfigBase() {
       // The stored server URL is used, unless local URLs are enabled in storage and the metadata
       // custom config server is non-empty.
       this.configServer = ServerConfigStorage.getInstance().getServerUrl();
       if(ServerConfigStorage.getInstance().isLocalUrlEnabled()) {
            if(!TextUtils.isEmpty(this.customConfigServer)) {
                this.configServer = this.customConfigServer;
            }
        }
    }

    public final void resolveReportHost() {
        // Report host priority, from lowest to highest: the stored report URL, then the metadata
        // custom reaper server when local URLs are enabled, then the URL from setCustomReaperUrl.
        this.reaperServer = ServerConfigStorage.getInstance().getReportUrl();
        if(ServerConfigStorage.getInstance().isLocalUrlEnabled()) {
            if(!TextUtils.isEmpty(this.customReaperServer)) {
                this.reaperServer = this.customReaperServer;
            }
        }
        if(this.customReaperUrlSet && !TextUtils.isEmpty(this.customReaperUrl)) {
            this.reaperServer = this.customReaperUrl;
        }
    }

    public final void resolveRandomHost() {
        String[] hosts = ServerConfigStorage.getInstance().getConnectionAddresses();
        try {
            SecureRandom rnd = new SecureRandom();
            // An empty list makes nextInt(0) throw IllegalArgumentException, and a null list
            // throws NullPointerException. Both are swallowed, and randomHost keeps its previous
            // value, which is null until a choice has succeeded.
            this.randomHost = hosts[rnd.nextInt(hosts.length)];
        }catch(Exception e) {
            // no host list available, keep the previous host
        }
    }

    public final String toHttps(String url) {
        String newUrl = url;
        if (!newUrl.startsWith("https") && newUrl.startsWith("http"))
            newUrl = newUrl.replaceFirst("http", "https");
        AnalyticsLog.logInfo("newUrl ="+newUrl);
        return newUrl;
    }

    public void setCustomReaperUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.customReaperUrlSet = true;
            this.customReaperUrl = url;
        }
    }
}
