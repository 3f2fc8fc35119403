/*
 * Holds the "AnalysisSend" switch, which starts and resets to false and is set from server text
 * through update.
 */
package app.config;

import analytics3.LogHelper;

/**
 * 启动或停止解析数据
 */
public class AnalysisStatusConfig implements ConfigItem{
    private boolean analysisSend = false;

    @Override
    public void reset() {
        analysisSend = false;
    }

    @Override
    public void update(String type, String value) {
        try{
            // Only "true" in any letter case enables it; every other value, null included, leaves
            // it false.
            analysisSend = Boolean.parseBoolean(value);
        }
        catch (Exception e){
            LogHelper.error("AnalysisStatusConfig","",e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "AnalysisSend".equals(name);
    }

    /**
     * 是否启动或停止解析数据
     * @return
     */
    public boolean getAnalysisSend(){
        return analysisSend;
    }
}
