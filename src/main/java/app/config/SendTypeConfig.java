/*
 * Stores the integer from the "SendType" entry, -1 by default and after reset.
 */
package app.config;

import analytics3.LogHelper;

/**
 * 发送类型：默认值：-1
 */
public class SendTypeConfig implements ConfigItem{
    private int sendType = -1;

    @Override
    public void reset() {
        sendType = -1;
    }

    @Override
    public void update(String type, String value) {
        try{
            // A non-numeric value throws before assignment, so sendType keeps its previous value
            // and the error is logged.
            sendType = Integer.parseInt(value);
            LogHelper.debug("SendTypeConfig",type + ":" + value);
        }
        catch (Exception e){
            LogHelper.error("SendTypeConfig",e.getMessage(),e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "SendType".equals(name);
    }

    /**
     * 发送类型
     * @return 发送类型
     */
    public int getSendType(){
        return sendType;
    }
}
