/*
 * Plain holder for one Analysis statistics row, with a no-argument constructor and an all-fields
 * constructor; every field is a boxed type, so each can be null to stand for an absent value.
 */
package com.lenovo.lps.reaper.sdk.db;

/**
 * One statistics row of the "Analysis" table (columns fixed by AnalysisDao).
 */
public class Analysis {
    private String id;
    private Long startTime;
    private Long endTime;
    private Integer count;
    private Integer status;
    private Integer networkType;
    private Long bytes;
    /**
     * Kept as text, unlike the numeric fields.
     */
    private String rssi;

    /**
     * Leaves every field null until its setter runs.
     */
    public Analysis() {
    }

    /**
     * Stores each argument in the field of the same name with no checks; the parameter order, id
     * through rssi, is the field order, so swapping two Long or two Integer arguments still
     * compiles but fills the wrong fields.
     */
    public Analysis(String id, Long startTime, Long endTime, Integer count, Integer status, Integer networkType,
            Long bytes, String rssi) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.status = status;
        this.networkType = networkType;
        this.bytes = bytes;
        this.rssi = rssi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public Long getBytes() {
        return bytes;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
}
