package app.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import com.lenovo.lps.reaper.sdk.db.Event;

import app.config.ServerConfigStorage;
import app.device.AppInfoManager;
import app.device.DeviceHardwareInfo;
import app.model.TrafficCounter;
import app.param.EventCallback;
import app.settings.AppSettings;
import app.util.Logger;
import app.util.Priority;

import java.util.Iterator;
import java.util.List;

public class InitialEventSaveTask extends EventSaveTask {

    private static DeviceHardwareInfo deviceInfo;

    private Context context;

    public InitialEventSaveTask(boolean forceSave) {
        super(forceSave);
    }

    
    
    @Override
    protected Event getEvent() {
        AppInfoManager.getInstance();

        //读取上次记录的流量
        SharedPreferences preferences = context.getSharedPreferences("traffic", Context.MODE_PRIVATE);
        long lastRx = preferences.getLong("traffic_rx", 0L);
        long lastTx = preferences.getLong("traffic_tx", 0L);
        Logger.debug("ReaperAppManager", "lastRxTrafficNumber: " + lastRx);
        Logger.debug("ReaperAppManager", "lastTxTrafficNumber: " + lastTx);

        //查找当前应用进程的uid
        int uid = -1;
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo process = iterator.next();
                if (process.processName.contains(context.getPackageName())) {
                    uid = process.uid;
                    break;
                }
            }
        }

        //当前的累计流量
        TrafficCounter thisTraffic = null;
        if (uid == -1) {
            Logger.warn("ReaperAppManager", "not found this process.");
        } else {
            Logger.debug("ReaperAppManager", "uid: " + uid);
            long uidRx = TrafficStats.getUidRxBytes(uid);
            long uidTx = TrafficStats.getUidTxBytes(uid);
            if (uidRx != -1L || uidTx != -1L) {
                thisTraffic = new TrafficCounter(uidRx, uidTx);
            } else {
                Logger.warn("ReaperAppManager", "get traffic stats error.");
            }
        }

        //与上次记录相比增加的流量
        TrafficCounter diffTraffic = null;
        if (thisTraffic != null) {
            Logger.debug("ReaperAppManager", "curRxTrafficNumber: " + thisTraffic.getRx());
            Logger.debug("ReaperAppManager", "curTxTrafficNumber: " + thisTraffic.getTx());
            diffTraffic = new TrafficCounter(0L, 0L);
            if (thisTraffic.getRx() > lastRx) {
                if (preferences.edit().putLong("traffic_rx", thisTraffic.getRx()).commit()) {
                    diffTraffic.setRx(thisTraffic.getRx() - lastRx);
                } else {
                    Logger.debug("ReaperAppManager", "put rx traffic data error");
                }
            }
            if (thisTraffic.getTx() > lastTx) {
                if (preferences.edit().putLong("traffic_tx", thisTraffic.getTx()).commit()) {
                    diffTraffic.setTx(thisTraffic.getTx() - lastTx);
                } else {
                    Logger.debug("ReaperAppManager", "put tx traffic data error");
                }
            }
        }

        long rx = 0;
        long tx = 0;
        if (diffTraffic != null) {
            if (diffTraffic.getRx() > 0) {
                rx = diffTraffic.getRx();
            }
            if (diffTraffic.getTx() > 0) {
                tx = diffTraffic.getTx();
            }
        }
        
        Priority defPriority = ServerConfigStorage.getInstance().getEventPriority("__INITIAL__", "initial");
        if (defPriority != null && defPriority.ordinal() != 0) {
            defPriority = Priority.LV0;
        }
        
        AppSettings settings = AppSettings.getInstance();
        //初始化设备参数管理类
        if (deviceInfo == null) {
            deviceInfo = new DeviceHardwareInfo();
        }
        
        //设备参数
        EventCallback eventCallback = new EventCallback();
        eventCallback.put("cm", deviceInfo.getCpuModel());
        eventCallback.put("cc", String.valueOf(deviceInfo.getCoreCount()));
        eventCallback.put("maf", deviceInfo.getMaxFrequency());
        eventCallback.put("mif", deviceInfo.getMinFrequency());
        eventCallback.put("tm", deviceInfo.getTotalMemory());
        eventCallback.put("rt", String.valueOf(deviceInfo.getRomTotal()));

        
        return new Event(this.context.getPackageName(),
                         settings.getAppVersion(), "__INITIAL__", "initial", String.valueOf(rx), tx,
                         settings.getChannel(), settings.getSessionId(), 
                         defPriority, eventCallback);
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
