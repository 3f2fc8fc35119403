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
    public void update(String type, String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                connectionAddresses = value.split("\u0001");
            }
        } catch (Exception e) {
            LogHelper.error("ConnectionAddressConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "ConnectionAddress".equals(name);
    }

    public String[] getConnectionAddresses() {
        return connectionAddresses;
    }
}
