package app.config;

import android.text.TextUtils;

import analytics3.LogHelper;
import analytics3.ServerHosts;

/**
 * Report server addresses to pick a random host from ("\u0001" separated).
 */
class ConnectionAddressConfig implements ConfigItem {
    private String[] connectionAddresses = ServerHosts.hosts;

    @Override
    public void reset() {
        connectionAddresses = ServerHosts.hosts;
    }

    @Override
    public void update(String s, String s1) {
        try {
            if (!TextUtils.isEmpty(s1)) {
                connectionAddresses = s1.split("\u0001");
            }
        } catch (Exception e) {
            LogHelper.error("ConnectionAddressConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String s) {
        return "ConnectionAddress".equals(s);
    }

    public String[] getConnectionAddresses() {
        return connectionAddresses;
    }
}
