/*
 * Parses three kinds of schedule from responses (sleep and wake, shutdown, and reboot), each into
 * its own subset of fields on one shared bean type. Every parser reads the nested "result" object
 * and builds a bean through the constructor matching its subset, leaving the other fields at their
 * initial 0 or empty string. On any JSONException a parser returns a default bean with every field
 * at those initial values rather than null. Callers therefore cannot tell a failed parse from a
 * schedule whose status is 0 and whose times are empty.
 */
package com.rallerex.storage.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanStatusBean {
    /**
     * These initial values are what a failed parse or an unused subset reports; for example,
     * getShutdownTime on a bean built by the sleep parser returns "".
     */
    private int status = 0;
    private String sleepTime = "";
    private String wakeTime = "";

    private int shutdownStatus = 0;
    private String shutdownTime = "";

    private int rebootStatus = 0;
    private String rebootTime = "";


    public PlanStatusBean(int status, String sleepTime, String wakeTime) {
        this.status = status;
        this.sleepTime = sleepTime;
        this.wakeTime = wakeTime;
    }

    /**
     * The shutdown and reboot constructors differ only by argument order, (int, String) for
     * shutdown and (String, int) for reboot, so swapping the argument types silently fills the
     * other schedule.
     */
    public PlanStatusBean(int shutdownStatus, String shutdownTime) {
        this.shutdownStatus = shutdownStatus;
        this.shutdownTime = shutdownTime;
    }

    public PlanStatusBean(String rebootTime, int rebootStatus) {
        this.rebootTime = rebootTime;
        this.rebootStatus = rebootStatus;
    }

    public PlanStatusBean() {
    }

    /**
     * {"result":{"status":1,"sleep_time":"00:30","wake_time":"11:00"},"error":"","error_code":0,"msg":""}
     */
    public static PlanStatusBean analysisSleepPlanStatus(String result) {
        int status;
        String sleep_time, wake_time;
        PlanStatusBean planStatusBean = new PlanStatusBean();

        try {
            JSONObject jsonObject = new JSONObject(result);
            // error_code and msg in the response are never examined; only the contents of result
            // decide the outcome.
            JSONObject object = jsonObject.getJSONObject("result");
            status = object.getInt("status");
            sleep_time = object.getString("sleep_time");
            wake_time = object.getString("wake_time");
            // Replaces the default bean only after every key has been read, so a missing wake_time
            // discards the status already read.
            planStatusBean = new PlanStatusBean(status, sleep_time, wake_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return planStatusBean;
    }

    /**
     * {"result":{"shutdown_time":"00:00","shutdown_status":0},"error":"","error_code":0,"msg":""}
     */
    public static PlanStatusBean analysisShutdownPlanStatus(String result) {
        int status;
        String shutdown_time;
        PlanStatusBean planStatusBean = new PlanStatusBean();

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject object = jsonObject.getJSONObject("result");
            status = object.getInt("shutdown_status");
            shutdown_time = object.getString("shutdown_time");
            planStatusBean = new PlanStatusBean(status, shutdown_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return planStatusBean;
    }

    /**
     * 解析 result 中的 reboot_status 和 reboot_time
     */
    public static PlanStatusBean analysisRebootPlanStatus(String result) {
        int status;
        String reboot_time;
        PlanStatusBean planStatusBean = new PlanStatusBean();

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject object = jsonObject.getJSONObject("result");
            status = object.getInt("reboot_status");
            reboot_time = object.getString("reboot_time");
            // Passes the time first to reach the reboot constructor; passing the status first
            // would fill the shutdown fields instead.
            planStatusBean = new PlanStatusBean(reboot_time, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return planStatusBean;
    }

    public int getRebootStatus() {
        return rebootStatus;
    }

    public String getRebootTime() {
        return rebootTime;
    }

    public int getShutdownStatus() {
        return shutdownStatus;
    }

    public String getShutdownTime() {
        return shutdownTime;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public int getStatus() {
        return status;
    }

    public String getWakeTime() {
        return wakeTime;
    }

    public void setRebootStatus(int rebootStatus) {
        this.rebootStatus = rebootStatus;
    }

    public void setRebootTime(String rebootTime) {
        this.rebootTime = rebootTime;
    }

    public void setShutdownStatus(int shutdownStatus) {
        this.shutdownStatus = shutdownStatus;
    }

    public void setShutdownTime(String shutdownTime) {
        this.shutdownTime = shutdownTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWakeTime(String wakeTime) {
        this.wakeTime = wakeTime;
    }


}
