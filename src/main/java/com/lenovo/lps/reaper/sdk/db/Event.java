package com.lenovo.lps.reaper.sdk.db;

import app.config.ServerConfigStorage;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import analytics2.EventParams;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

public class Event {
	
	private String category;
	private String action;
	
	private Double value = 0.0;
	
	private String label;
	
	private Long eventTime = 0L;
	
	private String account;
	
	private Integer sessionId = 0;
	private Integer appVersionCode = 0;
	private String appVersionName;
	private String appChannel;
	private Integer visits = 0;
	private Long sessionTimeCur = 0L;
	private Integer randomVal = 0;
	private Integer networkStatus = 0;
	private Integer netSubType = 0;
	private String id;
    private String pkg;
    private Long sessionTimeFirst = 0L;
    private Long sessionTimePre = 0L;
    private String userId;
    private String userIdClass;
    private Level prio;
    private EventParams param;
	
	public Event(){
		
	}
	
	public Event(String id){
        this.id = id;
    }
	
	public Event(String id, String pkg, String account, int sessionId, int randomVal, long sessionTimeFirst, long sessionTimePre,
            long sessionTimeCur, int visits, String category, String action, String label, double value,
            int networkStatus, int netSubType, String userId, String userIdClass, long eventTime,
            int appVersionCode, String appVersionName, String appChannel, Level prio, EventParams param) {
        this.id = id;
        this.pkg = pkg;
        this.account = account;
        this.sessionId = sessionId;
        this.randomVal = randomVal;
        this.sessionTimeFirst = sessionTimeFirst;
        this.sessionTimePre = sessionTimePre;
        this.sessionTimeCur = sessionTimeCur;
        this.visits = visits;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.networkStatus = networkStatus;
        this.netSubType = netSubType;
        this.userId = userId;
        this.userIdClass = userIdClass;
        this.eventTime = eventTime;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.appChannel = appChannel;
        this.prio = prio;
        this.param = param;
    }
	
	public Event(String id, String pkg, String account, Integer sessionId, Integer randomVal, Long sessionTimeFirst, Long sessionTimePre,
            Long sessionTimeCur, Integer visits, String category, String action, String label, Double value,
            Integer networkStatus, Integer netSubType, String userId, String userIdClass, Long eventTime,
            Integer appVersionCode, String appVersionName, String appChannel, Level prio, EventParams param) {
        this.id = id;
        this.pkg = pkg;
        this.account = account;
        this.sessionId = sessionId;
        this.randomVal = randomVal;
        this.sessionTimeFirst = sessionTimeFirst;
        this.sessionTimePre = sessionTimePre;
        this.sessionTimeCur = sessionTimeCur;
        this.visits = visits;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.networkStatus = networkStatus;
        this.netSubType = netSubType;
        this.userId = userId;
        this.userIdClass = userIdClass;
        this.eventTime = eventTime;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.appChannel = appChannel;
        this.prio = prio;
        this.param = param;
    }
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(id);
		builder.append("\u0001");
		builder.append(pkg);
		 builder.append("\u0001");
		 builder.append(account);
		 builder.append("\u0001");
		 builder.append(sessionId);
		 builder.append("\u0001");
		 builder.append(randomVal);
		 builder.append("\u0001");
		 builder.append(sessionTimeFirst);
		 builder.append("\u0001");
		 builder.append(sessionTimePre);
		 builder.append("\u0001");
		 builder.append(sessionTimeCur);
		 builder.append("\u0001");
		 builder.append(visits);
		 builder.append("\u0001");
		 builder.append(category);
		 builder.append("\u0001");
		 builder.append(action);
		 builder.append("\u0001");
		 builder.append(label);
		 builder.append("\u0001");
		 builder.append(value);
		 builder.append("\u0001");
		 builder.append(networkStatus);
		 builder.append("\u0001");
		 builder.append(netSubType);
		 builder.append("\u0001");
		 builder.append(userId);
		 builder.append("\u0001");
		 builder.append(userIdClass);
		 builder.append("\u0001");
		 builder.append(eventTime);
		 builder.append("\u0001");
		 builder.append(appVersionCode);
		 builder.append("\u0001");
		 builder.append(appVersionName);
		 builder.append("\u0001");
		 builder.append(appChannel);
		 builder.append("\u0001");
		 builder.append(getPriority(prio));
		 builder.append("\u0001");

		 builder.append(getParamMapString(param));
		 
		 return builder.toString();
	}
	 
	 public String getId() {
        return id;
    }
	 
	
    public Event(String pkg, String account, String category, String action, String label, double value,
            String userId, String userIdClass, Level prio, EventParams param) {
        int hashCode = pkg.hashCode();
        this.id = hashCode + "_" + System.nanoTime() + "_" + RANDOM.nextInt(Integer.MAX_VALUE);
        this.pkg = pkg;
        this.account = account;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.userId = userId;
        this.userIdClass = userIdClass;
        this.prio = prio;
        this.param = param;
        this.eventTime = System.currentTimeMillis();
    }

	 private SecureRandom RANDOM = new SecureRandom(String.valueOf(System.currentTimeMillis()).getBytes());
	 
	 
	 public String getPkg() {
        return pkg;
    }
	 
	 public Long getSessionTimeFirst() {
        return sessionTimeFirst;
    }

    public long getSessionTimePre() {
        return sessionTimePre;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIdClass() {
        return userIdClass;
    }

    public int getRandomVal() {
        return randomVal;
    }

    public long getTimestampEvent() {
        return eventTime;
    }

    public int getSessionId() {
        return sessionId;
    }

    public long getSessionTimeCur() {
        return sessionTimeCur;
    }
	 
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public long getEventTime() {
		return eventTime;
	}
	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getAppVersionCode() {
		return appVersionCode;
	}
	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}
	public String getAppVersionName() {
		return appVersionName;
	}
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}
	public String getAppChannel() {
		return appChannel;
	}
	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}
	public int getVisits() {
		return visits;
	}
	public void setVisits(int visits) {
		this.visits = visits;
	}
	public void setSessionTimeCur(long sessionTimeCur) {
		this.sessionTimeCur = sessionTimeCur;
	}
	public void setSessionTimeFirst(long sessionTimeFirst) {
		this.sessionTimeFirst = sessionTimeFirst;
	}
	public void setSessionTimePre(long sessionTimePre) {
		this.sessionTimePre = sessionTimePre;
	}
	public void setRandomVal(int randomVal) {
		this.randomVal = randomVal;
	}
	public int getNetworkStatus() {
		return networkStatus;
	}
	public void setNetworkStatus(int networkStatus) {
		this.networkStatus = networkStatus;
	}
	public int getNetSubType() {
		return netSubType;
	}
	public void setNetSubType(int netSubType) {
		this.netSubType = netSubType;
	}
	public Level getPriority() {
		return prio;
	}
	public void setPriority(Level prio) {
		this.prio = prio;
	}
	
    public EventParams getParamMap(){
    	return param;
    }
    
   public void setParamMap(EventParams param){
	   this.param = param;
   }
	
	public Level getPrio(){
		return prio;
	}
	
	private int getPriority(Level prio){
		if(prio == null){
			return 1;
		} else {
			return prio.ordinal();
		}
	}
	
	public String getParamName(int index){
		if(param == null){
			return "";
		} else {
			return param.getCustomName(index);
		}
	}
	
	public String getParamValue(int index){
		if(param == null){
			return "";
		} else {
			return param.getCustomValue(index);
		}
	}
	
	public String getExtraParamsWithString(){
		if(param == null)
			return "";
		
		Map<String,String> parammap = param.getExtraParams();
		
		if(parammap.size() == 0)
			return "";
		
		Set<Map.Entry<String, String>> param_addition = parammap.entrySet();
		
		StringBuilder bul = new StringBuilder();
		
		for (Iterator<Map.Entry<String, String>> it = param_addition.iterator(); it
				.hasNext();) {
			Map.Entry<String, String> item_param = it.next();
			bul.append(String.format("%s\u0003%s\u0002",item_param.getKey(),item_param.getValue()));
		}
		
		return bul.substring(0, bul.length() - 1);
	}
	
	private String getParamMapString(EventParams param){
		
		
		if(param == null){
			param = new EventParams();
		}
		
		return param.toString();
		
	}
	
	
	public static boolean check(String category, String action, double value){
		if(category == null 
				|| category.length() == 0 
				|| action == null 
				|| action.length() == 0 ){
			if(LogHelper.isErrorEnabled()){
				LogHelper.error("event category and action must not be null or empty. category=" + (category == null?"null":category) + " action=" + (action == null?"null":action));
			}
			return false;
		} else {
			
			if(!ServerConfigStorage.getInstance().isEventAllowed(category, action, value))
			{
				if(LogHelper.isInfoEnabled())
				{
					LogHelper.info("server config the event is no need send: category: "+category+" action: "+action+"value: "+value);
				}
				return false;
			}
			return true;
		}
		
		
	}
	
	
	 public void setSessionId(Integer sessionId) {
	        this.sessionId = sessionId;
	    }

	    public void setRandomVal(Integer randomVal) {
	        this.randomVal = randomVal;
	    }

	    public void setSessionTimeFirst(Long sessionTimeFirst) {
	        this.sessionTimeFirst = sessionTimeFirst;
	    }

	    public void setSessionTimePre(Long sessionTimePre) {
	        this.sessionTimePre = sessionTimePre;
	    }

	    public void setSessionTimeCur(Long sessionTimeCur) {
	        this.sessionTimeCur = sessionTimeCur;
	    }

	    public void setVisits(Integer visits) {
	        this.visits = visits;
	    }

	    public void setNetworkStatus(Integer networkStatus) {
	        this.networkStatus = networkStatus;
	    }

	    public void setNetSubType(Integer netSubType) {
	        this.netSubType = netSubType;
	    }

	    public void setEventTime(Long eventTime) {
	        this.eventTime = eventTime;
	    }

	    public void setAppVersionCode(Integer appVersionCode) {
	        this.appVersionCode = appVersionCode;
	    }
	    
	    public void setUserId(String userId) {
	        this.userId = userId;
	    }

	    public void setUserIdClass(String userIdClass) {
	        this.userIdClass = userIdClass;
	    }

	    public void setId(String id) {
	        this.id = id;
	    }

	    public void setPkg(String pkg) {
	        this.pkg = pkg;
	    }

	    public void setValue(Double value) {
	        this.value = value;
	    }

	    public int getLogType() {
	        if (getCategory().equals("__PAGEVIEW__")) {
	            return (int) getValue();
	        } else {
	            return 0;
	        }
	    }

	    public void setPrio(Level prio) {
	        this.prio = prio;
	    }

	    public EventParams getParam() {
	        return param;
	    }

	    public void setParam(EventParams param) {
	        this.param = param;
	    }

}
