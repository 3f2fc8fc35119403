/*
 * Supplies device attributes for reports. Values from Build, the default Locale and the display
 * are computed on first request and cached in public fields. Identifier-style values such as IMSI,
 * MEID, OAID, channel and user agent come from DeviceIdentify on every call, using the stored
 * Context. setContext must run before getScreenResolution, which dereferences that Context.
 */
package app.analytics;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

import analytics3.StringUtils;

import app.telemetry.DeviceIdentify;

public class DeviceInfo {

    public Context context;

    // cached device info
    public String screenResolution;
    public String osVersion;
    public String manufacturer;
    public String deviceModel;
    public String macAddress;
    public String deviceId;
    public String androidId;
    public String carrier;
    public String country;
    public String language;

    /**
     * carrier, macAddress, deviceId and androidId are never computed here. Each getter substitutes
     * a fixed placeholder only when the public field is null, so it returns either what was
     * assigned to the field or that placeholder.
     */
    public String getCarrier() {
        if(carrier==null) {
            carrier = "unknown";
        }
        return carrier;
    }

    public String getCountry() {
        if(country==null) {
            // Lowercased once and cached. A default locale of en_US yields "us", and a locale with
            // no country yields "". Later changes to the default Locale are not reflected.
            country = Locale.getDefault().getCountry();
            if(country==null) {
                country = "";
            }else {
                country = country.toLowerCase();
            }
        }
        return country;
    }

    /**
     * Not cached. Each call goes to DeviceIdentify with the current context, taking element 0 here
     * and element 1 in getDeviceIdentifierType.
     */
    public String getDeviceIdentifier() {
        return DeviceIdentify.getInstance(this.context).getDeviceId()[0];
    }

    public String getDeviceIdentifierType() {
        return DeviceIdentify.getInstance(this.context).getDeviceId()[1];
    }

    public String getDeviceModel() {
        if(deviceModel==null) {
            deviceModel = StringUtils.sanitize(Build.MODEL);
        }
        return deviceModel;
    }

    public String getMeid() {
        return DeviceIdentify.getInstance(this.context).getMeid();
    }

    public String getOaid() {
        return DeviceIdentify.getInstance(this.context).getOaid();
    }

    public String getMacAddress() {
        if(macAddress==null) {
            macAddress = "unkown";
        }
        return macAddress;
    }

    public String getDeviceId() {
        if(deviceId==null) {
            deviceId = "unknown";
        }
        return deviceId;
    }

    public String getAndroidId() {
        if(androidId==null) {
            androidId = "unkown";
        }
        return androidId;
    }

    public String getLanguage() {
        if(language==null) {
            // Cached after the first call in the same way as getCountry, so switching the default
            // Locale later does not change the result.
            language = Locale.getDefault().getLanguage();
            if(language==null) {
                language = "en";
            }else {
                language = language.toLowerCase();
            }
        }
        return language;
    }

    public String getImsi() {
        return DeviceIdentify.getInstance(this.context).getImsi();
    }

    public String getDeviceChannel() {
        return DeviceIdentify.getInstance(this.context).getChannel();
    }

    public String getManufacturer() {
        if(manufacturer==null) {
            manufacturer = StringUtils.sanitize(Build.MANUFACTURER);
        }
        return manufacturer;
    }

    public String getOsVersion() {
        if(osVersion==null) {
            osVersion = StringUtils.sanitize(Build.VERSION.RELEASE);
        }
        return osVersion;
    }

    public String getTimezone() {
        return DeviceIdentify.getInstance(this.context).getMac();
    }

    public String getScreenResolution() {
        if(screenResolution==null) {
            DisplayMetrics dm = new DisplayMetrics();
            // Measured once from the default display on the first call, so later rotation or
            // display changes are not picked up. A metrics result of 1080 by 2340 gives
            // "1080x2340" before sanitizing.
            WindowManager wm = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
            wm.getDefaultDisplay().getMetrics(dm);
            screenResolution = "" +dm.widthPixels +"x" +dm.heightPixels;
            screenResolution = StringUtils.sanitize(screenResolution);
        }
        return screenResolution;
    }

    public String getUserAgent() {
        return DeviceIdentify.getInstance(this.context).getUserAgent();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
