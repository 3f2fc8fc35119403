package app.config;

/**
 *
 * describes a configuration item that can be filled by server
 */
public interface ConfigItem {

    /**
     * reset to default values
     */
    void reset();
    
    /**
     * update item value
     *
     * @param name type of the config item
     * @param value config item value
     */
    void update(String name, String value);
    
    /**
     * test if this item accepts the 'config item' by it's name
     *
     * @param name config item name
     * @return true if this item accepts the config item
     */
    boolean accepts(String name);
}
