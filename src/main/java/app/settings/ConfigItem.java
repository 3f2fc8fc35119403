/*
 * Contract for one server setting: match a key, apply a value, restore defaults.
 */
package app.settings;

public interface ConfigItem {


    void apply(String key, String value);

    boolean matches(String key);

    void reset();

}
