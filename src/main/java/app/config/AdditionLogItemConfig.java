/*
 * Holds one boolean switch, read from the "AdditionLogItemConfig" entry, that defaults to true and
 * is reported by getAdditionLogItemEnabled.
 */
package app.config;

import analytics3.LogHelper;

/**
 * 是否加载自定义日志
 */
class AdditionLogItemConfig implements ConfigItem {

    private boolean additionLogItemEnabled = true;

    @Override
    public void reset() {
        additionLogItemEnabled = true;
    }

    @Override
    public void update(String type, String value) {
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // text, null included, turns the switch off.
            additionLogItemEnabled = Boolean.parseBoolean(value);
            LogHelper.debug("b", type + ":" + value);
        } catch (Exception e) {
            LogHelper.error("b", e.getMessage(), e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "AdditionLogItemConfig".equals(name);
    }

    /**
     * 自定义日志一enable
     *
     * @return true or false
     */
    public boolean getAdditionLogItemEnabled() {
        return additionLogItemEnabled;
    }
}
