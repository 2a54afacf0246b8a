/*
 * Describes one device record as a Serializable value: a numeric id, a UUID string, a name, a type
 * code, a folder name, total and used capacity, a last connect time kept as a string, and a status
 * code. An instance is built either empty and filled by setters or in one call to the full
 * constructor. No field is derived from another, and used capacity is not checked against total.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;

/**
 * 盒子的Bean
 */
public class T_DeviceBean implements Serializable {
    /**
     * No serialVersionUID is declared, so Java computes one from the class shape, and any change
     * to fields or methods leaves earlier serialized instances unreadable.
     */
    private int DEVICE_ID;
    private String UUID;
    private String DevName;
    private int      DevType;
    private String   FolderName;
    private long   TotalCapacity;
    private long   UsedCapacity;
    private String LastConnectTime;
    private int      Status;

    public int getDEVICE_ID() {
        return DEVICE_ID;
    }

    public String getDevName() {
        return DevName;
    }

    public int getDevType() {
        return DevType;
    }

    public String getFolderName() {
        return FolderName;
    }

    public String getLastConnectTime() {
        return LastConnectTime;
    }

    public int getStatus() {
        return Status;
    }

    public long getTotalCapacity() {
        return TotalCapacity;
    }

    public String getUUID() {
        return UUID;
    }

    public long getUsedCapacity() {
        return UsedCapacity;
    }

    public void setDEVICE_ID(int DEVICE_ID) {
        this.DEVICE_ID = DEVICE_ID;
    }

    public void setDevName(String devName) {
        DevName = devName;
    }

    public void setDevType(int devType) {
        DevType = devType;
    }

    public void setFolderName(String folderName) {
        FolderName = folderName;
    }

    public void setLastConnectTime(String lastConnectTime) {
        LastConnectTime = lastConnectTime;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * The int overloads widen to long and store the same number. With both present, an int
     * argument picks this one and a long argument picks the other.
     */
    public void setTotalCapacity(int totalCapacity) {
        TotalCapacity = totalCapacity;
    }

    public void setTotalCapacity(long totalCapacity) {
        TotalCapacity = totalCapacity;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setUsedCapacity(int usedCapacity) {
        UsedCapacity = usedCapacity;
    }

    public void setUsedCapacity(long usedCapacity) {
        UsedCapacity = usedCapacity;
    }

    public T_DeviceBean() {
    }

    /**
     * The arguments follow field declaration order. totalCapacity and usedCapacity are adjacent
     * longs, so swapping them compiles without complaint.
     */
    public T_DeviceBean(int DEVICE_ID, String UUID, String devName, int devType, String folderName, long totalCapacity, long usedCapacity, String lastConnectTime, int status) {

        this.DEVICE_ID = DEVICE_ID;
        this.UUID = UUID;
        DevName = devName;
        DevType = devType;
        FolderName = folderName;
        TotalCapacity = totalCapacity;
        UsedCapacity = usedCapacity;
        LastConnectTime = lastConnectTime;
        Status = status;
    }

    @Override
    public String toString() {

        return "T_DeviceBean{" +
                "DEVICE_NAME=" + DEVICE_ID +
                ", UUID='" + UUID + '\'' +
                ", DevName='" + DevName + '\'' +
                ", DevType=" + DevType +
                ", FolderName='" + FolderName + '\'' +
                ", TotalCapacity=" + TotalCapacity +
                ", UsedCapacity=" + UsedCapacity +
                ", LastConnectTime='" + LastConnectTime + '\'' +
                ", Status=" + Status +
                '}';
    }
}
