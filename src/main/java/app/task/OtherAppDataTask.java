package app.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import app.config.ServerConfigStorage;
import appinfo.OtherAppInfo;
import app.dbv11.Db11Reporter;
import app.dbv3.Db3Reporter;
import app.dbv6.Db6Reporter;
import reaper.FileStorage;
import app.dbv6.EventQueryLimit;
import reaper.ReaperHeader;
import app.db14.LevelReporter;
import analytics2.EventDispatcher;
import eventreport.KLogReporter;
import eventreport.EventReporter;
import app.telemetry.NetworkState;
import app.util.FileUtil;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 其他应用数据上报的任务
 * 具体执行时分为文件移动和数据上传两部分
 */
public class OtherAppDataTask implements Runnable {
    //上下文
    private Context context;

    /**
     * 是否独立数据上传，如果为true，则使用独立数据上传方式
     */
    private boolean standAlone;
    
    
    /**
     * @param context 上下文
     * @param standAlone 是否独立数据上传，如果为true，则使用独立数据上传方式
     */
    public OtherAppDataTask(Context context, boolean standAlone) {
        this.context = context;
        this.standAlone = standAlone;
    }

    /**
     * @param fileName
     * 解析文件名
     */
    private OtherAppInfo parseFileName(String fileName) {
    	OtherAppInfo otherAppInfo = null;
    	//fileName的结构由dataPath+"/"+文件名+"__"+appName+"__"+packageName+"__"+channel+"__"+extra+"__"+versionName+"__"+versionCode+"__"+dataType+"__"+allowed组成
    	//进行重新设置参数
    	String[] temp = fileName.split("__", 9);
        if( temp.length != 9) {
        	LogHelper.warn("DispatchOtherAppDataTask", "invalid file name: " + fileName);
        	return otherAppInfo;
        } else {
            int versionCode;
            int dataType;
            try {
            	versionCode = Integer.parseInt(temp[6]);
                dataType = Integer.parseInt(temp[7]);
            }catch(Exception e) {
                LogHelper.warn("DispatchOtherAppDataTask", "invalid file name: " + fileName);
                return otherAppInfo;
            }
            otherAppInfo = new OtherAppInfo();
            otherAppInfo.setChannel(temp[3]);
            otherAppInfo.setPackageName(temp[2]);
            otherAppInfo.setVersionName(temp[5]);
            otherAppInfo.setVersionCode(versionCode);
            otherAppInfo.setDataType(dataType);
            otherAppInfo.setExtra(temp[4]);
            otherAppInfo.setAppName(temp[1]);
            otherAppInfo.setAllowed(Boolean.valueOf(temp[8]));
            LogHelper.debug("DispatchOtherAppDataTask", "otherAppInfo: " + otherAppInfo.toString());
        }
        return otherAppInfo;
    }
    
    /**
     * 独立数据上报的数据获取
     */
    private ConcurrentLinkedQueue<OtherAppInfo> loadStandAloneData() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            LogHelper.debug("DispatchOtherAppDataTask", "external storage is not mounted: " + state);
            return null;
        }
    	ConcurrentLinkedQueue<OtherAppInfo> result = new ConcurrentLinkedQueue<OtherAppInfo>();
        try {
            File dir = new File(
                    new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                            .append("/reaper").toString()
            );
            LogHelper.debug("DispatchOtherAppDataTask", "stand alone app data file path: "
                    + dir.getAbsolutePath());
            
            if (!dir.exists()) {
                LogHelper.debug("DispatchOtherAppDataTask", "stand alone app data file not exist.");
                return null;
            }
            
            File[] subDir = dir.listFiles();
            if (subDir == null || subDir.length == 0) {
                LogHelper.debug("DispatchOtherAppDataTask", "not found stand alone app data file.");
                return null;
            }

            for (File f: subDir) {
                String fileName = f.getName();
                String[] temp = fileName.split("__", 4);
                if (temp == null || temp.length != 4) {
                    Log.e("DispatchOtherAppDataTask", "directory name is invalid: " + fileName);
                    continue;
                }

                OtherAppInfo info = new OtherAppInfo();
                info.setAppName(temp[0]);
                info.setPackageName(temp[1]);
                info.setChannel(temp[2]);
                info.setExtra(temp[3]);
                info.setVersionName("");
                info.setVersionCode(-1);
                info.setDataType(10);
                info.setDataPath(f.getAbsolutePath());
                info.setAllowed(true);
                result.add(info);
            }
        } catch (Exception e) {
            LogHelper.error("DispatchOtherAppDataTask", "", e);
        }

        return result;
    }
    
    /**
     * 查找已安装的应用，并将其数据文件拷贝或移动到本地目录
     */
    private void dispatchAppData(final OtherAppInfo otherAppInfo) {
        //获取包管理器
    	PackageManager packageManager = context.getPackageManager();
    	//获取到所有已安装的包
        List<PackageInfo> allPkgs = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        boolean isExist = false;
        //查找指定名称的应用是否存在
        for ( PackageInfo pkg : allPkgs ) {
        	if (pkg.packageName.equals(otherAppInfo.getPackageName())) {
        		//如果是同一个应用，则比较version name和version code
        		boolean matchVersion = false;
        		if ((otherAppInfo.getVersionName().length() == 0) && (otherAppInfo.getVersionCode() == -1)) {
        			matchVersion = true;
        		} else if ((otherAppInfo.getVersionName().length() > 0) && (otherAppInfo.getVersionCode() == -1)) {
        			matchVersion = otherAppInfo.getVersionName().equals(pkg.versionName);
        		} else if ((otherAppInfo.getVersionName().length() == 0) && (otherAppInfo.getVersionCode() != -1)) {
        			matchVersion = otherAppInfo.getVersionCode() == pkg.versionCode;
        		} else {
        			matchVersion = otherAppInfo.getVersionName().equals(pkg.versionName) && (otherAppInfo.getVersionCode() == pkg.versionCode);
        		}
        		if (matchVersion) {
                    isExist = true;
                    if (!standAlone) {
                        otherAppInfo.setDataPath(pkg.applicationInfo.dataDir + "/files/");
                    }
                    otherAppInfo.setVersionName(pkg.versionName);
                    otherAppInfo.setVersionCode(pkg.versionCode);
                    break;
        		}
        	}
        }
        //没有找到指定名称的应用
        if ( !isExist ) {
        	LogHelper.debug("DispatchOtherAppDataTask", "not find this app: " + otherAppInfo.toString());
        	return;
        }
        //找到，查找数据
        File otherAppDataPath = new File(otherAppInfo.getDataPath());
        LogHelper.debug("DispatchOtherAppDataTask", "other app dir: " + otherAppDataPath.getAbsolutePath());

        //过滤出数据文件
        File[] coreFilter = otherAppDataPath.listFiles(new DispatchOtherAppDataFileFilter(this));
        //判断是否有符合上述条件的文件，没有的话，则返回
        if( coreFilter == null || coreFilter.length == 0 ) {
        	LogHelper.warn("DispatchOtherAppDataTask", "no data file.");
        	return ;
        }

        //取文件名最大的文件
        File coreFile = null;
        if( coreFilter.length == 0 ) {
        }else {
        	coreFile = coreFilter[0];
        	if( coreFilter.length == 1 ) {
        	}else {
        		for( int i=1;i<coreFilter.length;i++ ) {
        			if( coreFilter[i].getName().compareTo(coreFile.getName()) > 0 ) {
        				coreFile = coreFilter[i];
        			}
        		}
        	}
        }
        //为数据文件创建本地目录并生成新的文件名
        if( coreFile != null && coreFile.canRead() && coreFile.canWrite() ) {
        	StringBuilder newfilePath = null;
        	String newCorefile = null;
        	newfilePath = new StringBuilder(ServerConfigStorage.getInstance().getDataFilePath());
        	newfilePath.append(System.currentTimeMillis());
        	//创建路径
        	File tempfile = new File(newfilePath.toString());
        	if( !tempfile.mkdir() && !tempfile.isDirectory() ) {
        		LogHelper.warn("DispatchOtherAppDataTask", "mkdir local dir fail.");
        	}else {
        		newfilePath.append(File.separator);
        		//更改文件名
        		//文件名由文件名+"__"+app_name+"__"+packageName+"__"+channel+"__"+extra+"__"+version+"__"+version_code+"__"+data_type+"__"+allowed组成
        		newfilePath.append(coreFile.getName());
        		newfilePath.append("__");
        		newfilePath.append(otherAppInfo.getAppName() == null?"":otherAppInfo.getAppName());
        		newfilePath.append("__");
        		newfilePath.append(otherAppInfo.getPackageName());
        		newfilePath.append("__");
        		newfilePath.append(otherAppInfo.getChannel());
        		newfilePath.append("__");
        		newfilePath.append(otherAppInfo.getExtra() != null?otherAppInfo.getExtra():"");
        		newfilePath.append("__");
        		newfilePath.append(otherAppInfo.getVersionName());
        		newfilePath.append("__");
        		newfilePath.append(otherAppInfo.getVersionCode());
        		newfilePath.append("__");
        		newfilePath.append(otherAppInfo.getDataType());
        		newfilePath.append("__");
        		newfilePath.append(otherAppInfo.getAllowed());
        		newCorefile = newfilePath.toString();
        	}
        	LogHelper.debug("DispatchOtherAppDataTask", "app data file path: " + coreFile.getAbsolutePath().toString());
        	LogHelper.debug("DispatchOtherAppDataTask", "new data file path: " + newCorefile);
        	if( newCorefile == null ) {
        		return ;
        	}
            
            if (standAlone) {
                if(!FileUtil.copy(coreFile.getAbsolutePath(), newCorefile)) {
                	LogHelper.warn("DispatchOtherAppDataTask", "copy data file fail.");
                	return ;
                }else {
                	// 对于lenovo_reaper.db，清空其中的内容而不删除db文件
                	if ("lenovo_reaper.db".equals(coreFile.getName())) {
                		EventDbStorage db = new EventDbStorage(this.context, coreFile.getAbsolutePath());
                		db.openDatabase();
                		try {
                			db.clearAll();
                		} finally {
                			db.getAnalysisDao().getDatabase().close();
                		}
                		return;
                	}
                    if(!coreFile.delete()) {
                    	LogHelper.warn("DispatchOtherAppDataTask", "delete data file fail.");
                    	return ;
                    }
                }
            } else {
                if(!coreFile.renameTo(new File(newCorefile))){
                	LogHelper.warn("DispatchOtherAppDataTask", "move data file fail.");
                	return ;
                }
            }
        }else {
        	LogHelper.warn("DispatchOtherAppDataTask", "dataFile can't read or write. ");
        	return ;
        }
    }

    /**
     * 上报一个数据文件中的数据，数据全部上报完成时返回true
     */
    private boolean reportDataFile(File dataFile) {
        String dataFilePath = dataFile.getAbsolutePath();
        String fileName = dataFile.getName();
        LogHelper.debug("DispatchOtherAppDataTask", "start to report data of this file: " + dataFilePath);
        //核心数据文件名属于下面的一种
        if(loginFile(fileName)) {
        	return reportLevelData(dataFilePath, new Db11Reporter());
        }else if(eventFile(fileName,"6")) {
        	return reportEventData(dataFilePath, new Db6Reporter());
        }else if(eventFile(fileName,"3")) {
        	return reportEventData(dataFilePath, new Db3Reporter());
        }else if(crashFile(fileName)) {
        	return reportLevelData(dataFilePath,new LevelReporter());
        }else if(eventFile(fileName)) {
        	boolean state = false;
        	EventDbStorage database = null;
        	try {
        		database = new EventDbStorage(this.context, dataFilePath);
        		database.openDatabase();
        		LogHelper.debug("DispatchOtherAppDataTask", "events num: " + database.countEvents());

        		//进行数据的上报
        		EventReporter report = new EventReporter();
        		OtherAppInfo otherAppInfo = parseFileName(dataFilePath);
        		Event[] allEvents = database.loadEvents();
                int count = report.postEventsFiltered(allEvents, otherAppInfo);
        		LogHelper.debug("DispatchOtherAppDataTask", "report events num: " + count);
        		if (count != 0) {
        			database.deleteEvents(allEvents);
        		} else {
        			LogHelper.errorMessage("DispatchOtherAppDataTask", "send file error!");
        		}
        		
        		if (database.countEvents() <= 0) {
        			state = true;
        		}
			} catch (Exception e) {
				LogHelper.error("DispatchOtherAppDataTask", e.getMessage(), e);
			} finally {
				if (database != null && database.getAnalysisDao() != null) {
					database.getAnalysisDao().getDatabase().close();
				}
			}
        	return state;
        }
        return false;
    }

    /**
     * @param fileName
     * @param name 文件名前缀lenovo_reaper.db之后的部分
     * @return 文件名是否以lenovo_reaper.db加该后缀开头
     */
	private boolean eventFile(String fileName,String name){
		return fileName.startsWith("lenovo_reaper.db"+name);
	}
	/**
     * @param fileName
	 * @return 文件名是否以lenovo_reaper.db开头
	 */
	private boolean eventFile(String fileName){
		return fileName.startsWith("lenovo_reaper.db");
	}
	
	private boolean crashFile(String fileName){
		return fileName.startsWith("lenovo_reaper.db14")||fileName.startsWith("lenovo_game.db14");
	}

	private boolean loginFile(String fileName){
		return fileName.startsWith("lenovo_reaper.db11");
	}
	/**
	 * 按LV0和LV1两个级别上报数据文件中的数据
	 * 
	 * @param dataFilePath
	 * @param factory
	 * @return 数据是否已全部上报
	 */
	private boolean reportLevelData(String dataFilePath,EventDispatcher factory){
		boolean state = false;
		try {
			FileStorage source =new FileStorage(dataFilePath);
			factory.setSessionConfig(new ReaperHeader());
			factory.saveEvent(source);
			factory.flush();
			//进行数据的上报
			int count = 0;
			OtherAppInfo otherAppInfo = parseFileName(dataFilePath);
			KLogReporter report = new KLogReporter();
			Level priority = Level.LV0;
	        count = report.postEvents(factory.loadEvents(priority), otherAppInfo);
	        factory.removeEvent(count, priority);
			LogHelper.debug("DispatchOtherAppDataTask", "report data of lv0: " + count);

	        priority = Level.LV1;
	        count = report.postEvents(factory.loadEvents(priority), otherAppInfo);
	        factory.removeEvent(count, priority);
		    LogHelper.debug("DispatchOtherAppDataTask", "report data of lv1: " + count);
			if(factory.countEvents(Level.LV0) + factory.countEvents(Level.LV1) <=0){
				state = true;
			}
		} catch (Exception e) {
			LogHelper.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}
		return state;
	}
	/**
	 * 上报数据文件中的事件
	 * 
	 * @param dataFilePath
	 * @param factory
	 * @return 事件是否已全部上报
	 */
	private boolean reportEventData(String dataFilePath,Db6Reporter factory){
		boolean state = false;
		try {
			FileStorage source =new FileStorage(dataFilePath);
			factory.setLimit(new EventQueryLimit(1000));
			factory.setSource(source);
			factory.load();
			LogHelper.debug("DispatchOtherAppDataTask", "events num: " + factory.getCount());
			//进行数据的上报
			KLogReporter report = new KLogReporter();
			OtherAppInfo otherAppInfo = parseFileName(dataFilePath);
			int count = report.postEvents(factory.loadEvents(), otherAppInfo);
			LogHelper.debug("DispatchOtherAppDataTask", "report events num: " + count);
			factory.markReported(count);
			
			if (factory.getCount() <= 0) {
				state = true;
			}
		} catch (Exception e) {
			LogHelper.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}
		return state;
	}
    
    @Override
    public void run() {
        if(!NetworkState.isConnected() || ServerConfigStorage.getInstance().getDataFilePath() == null) {
            Log.e("DispatchOtherAppDataTask", "network not ready or local file path not ready");
            return ;
        }else {
        	//如果本地有数据记录，则分别进行数据的拷贝，数据的删除以及数据的上传
        	try{
        	    ConcurrentLinkedQueue<OtherAppInfo> appInfos;

        	    if (standAlone) { // 走独立数据上传通道
        	        appInfos = loadStandAloneData();
        	    } else {
        	        appInfos = ServerConfigStorage.getInstance().getAppInfos();
        	    }

                if (appInfos == null) {
                    return;
                }

        		for( OtherAppInfo otherAppInfo : appInfos ) {
        			dispatchAppData(otherAppInfo);
        		}
        		//待数据文件移动完成之后，进行数据文件的上报
                File rootPath = new File(ServerConfigStorage.getInstance().getDataFilePath());
                File[] apps = rootPath.listFiles();
                if (apps == null) {
                    return;
                }
                for (File app : apps) {
                    if (app.isDirectory()) {
                        File[] dataFiles = app.listFiles();
                        if (dataFiles == null || dataFiles.length == 0) {
                            if (!app.delete()) {
                                LogHelper.warn("DispatchOtherAppDataTask", "delete dir fail: "
                                        + app.getAbsolutePath());
                            }
                        }

                        if (dataFiles != null) {
                            for (File data : dataFiles) {
                                if (reportDataFile(data)) {
                                    if (!data.delete()) {
                                        LogHelper.warn("DispatchOtherAppDataTask", "delete file fail: "
                                                + data.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch(Exception e) {
            	LogHelper.error("DispatchOtherAppDataTask", e.getMessage(), e);
            }
        }
    }

}
