package app.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import com.lenovo.lps.reaper.sdk.db.Event;

import app.config.ServerConfigStorage;
import app.telemetry.ReaperAppManager;
import app.telemetry.CpuInfo;
import traffic.SessionTimes;
import analytics2.EventParams;
import app.analytics.AnalyticsSdk;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

import java.util.Iterator;
import java.util.List;

public class InitialEventSaveTask extends EventSaveTask {

    private static CpuInfo cpuInfo;

    private Context context;

    public InitialEventSaveTask(boolean forceSave) {
        super(forceSave);
    }

    
    
    @Override
    protected Event getEvent() {
        ReaperAppManager.getInstance();

        //读取上次记录的流量
        SharedPreferences preferences = context.getSharedPreferences("traffic", Context.MODE_PRIVATE);
        long lastRx = preferences.getLong("traffic_rx", 0L);
        long lastTx = preferences.getLong("traffic_tx", 0L);
        LogHelper.debug("ReaperAppManager", "lastRxTrafficNumber: " + lastRx);
        LogHelper.debug("ReaperAppManager", "lastTxTrafficNumber: " + lastTx);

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
        SessionTimes thisTraffic = null;
        if (uid == -1) {
            LogHelper.warn("ReaperAppManager", "not found this process.");
        } else {
            LogHelper.debug("ReaperAppManager", "uid: " + uid);
            long uidRx = TrafficStats.getUidRxBytes(uid);
            long uidTx = TrafficStats.getUidTxBytes(uid);
            if (uidRx != TrafficStats.UNSUPPORTED || uidTx != TrafficStats.UNSUPPORTED) {
                thisTraffic = new SessionTimes(uidRx, uidTx);
            } else {
                LogHelper.warn("ReaperAppManager", "get traffic stats error.");
            }
        }

        //与上次记录相比增加的流量
        SessionTimes diffTraffic = null;
        if (thisTraffic != null) {
            LogHelper.debug("ReaperAppManager", "curRxTrafficNumber: " + thisTraffic.getRx());
            LogHelper.debug("ReaperAppManager", "curTxTrafficNumber: " + thisTraffic.getTx());
            diffTraffic = new SessionTimes(0L, 0L);
            // The counters start again from zero at boot: a value below the stored one counts from zero.
            if (thisTraffic.getRx() < lastRx) {
                lastRx = 0L;
            }
            if (thisTraffic.getTx() < lastTx) {
                lastTx = 0L;
            }
            if (thisTraffic.getRx() > lastRx) {
                if (preferences.edit().putLong("traffic_rx", thisTraffic.getRx()).commit()) {
                    diffTraffic.setRx(thisTraffic.getRx() - lastRx);
                } else {
                    LogHelper.debug("ReaperAppManager", "put rx traffic data error");
                }
            }
            if (thisTraffic.getTx() > lastTx) {
                if (preferences.edit().putLong("traffic_tx", thisTraffic.getTx()).commit()) {
                    diffTraffic.setTx(thisTraffic.getTx() - lastTx);
                } else {
                    LogHelper.debug("ReaperAppManager", "put tx traffic data error");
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
        
        Level defPriority = ServerConfigStorage.getInstance().getEventPriority("__INITIAL__", "initial");
        if (defPriority != null && defPriority.ordinal() != 0) {
            defPriority = Level.LV0;
        }
        
        AnalyticsSdk settings = AnalyticsSdk.getInstance();
        //初始化设备参数管理类
        if (cpuInfo == null) {
            cpuInfo = new CpuInfo();
        }
        
        //设备参数
        EventParams params = new EventParams();
        params.putExtra("cm", cpuInfo.getCpuModel());
        params.putExtra("cc", String.valueOf(cpuInfo.getCpuCores()));
        params.putExtra("maf", cpuInfo.getCpuMaxFrequency());
        params.putExtra("mif", cpuInfo.getCpuMinFrequency());
        params.putExtra("tm", cpuInfo.getTotalMemory());
        params.putExtra("rt", String.valueOf(cpuInfo.getRomTotal()));

        
        return new Event(this.context.getPackageName(),
                         settings.getApplicationToken(), "__INITIAL__", "initial", String.valueOf(rx), tx,
                         settings.getChannel(), settings.getSessionId(), 
                         defPriority, params);
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
