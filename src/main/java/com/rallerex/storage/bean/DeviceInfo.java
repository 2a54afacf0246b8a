/*
 * Models one device: identity, type, capacities, last connection time, status, folder name, file
 * count, progress, OS version and a sync State. Instances are built from JSON by one of two static
 * parsers that accept different key sets. They travel between Android components as a Parcelable
 * whose write and read sequences must match. Equality and hashing use only the uuid, so a
 * refreshed copy of the same device matches or replaces the old one in sets and maps.
 */
package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements Parcelable {

    /**
     * id is set by no constructor and is not written to the Parcel, so it is 0 after construction
     * or unparcelling until setId is called.
     */
    private int id;
    private String uuid;
    private String serialNum;
    private String name;
    private int type;
    private long totalCapacity;
    private long usedCapacity;
    private long lastConnectTime;
    private int status;
    private String folderName;
    private int files;
    private int progress;
    private String osVersion;
    private State state;

    /**
     * The JSON state strings map one to one onto the constants other than NONE; NONE stands for an
     * absent or unrecognised value.
     */
    public enum State {
        NONE,
        INITIALING,
        READY,
        SYNCING,
        BACKUP,
        RESTORE,
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public DeviceInfo(String uuid, String serialNum, String name, int type, long totalCapacity, long usedCapacity, long lastConnectTime, int status, String folderName, State state, int files, int progress, String osVersion) {
        this.uuid = uuid;
        this.serialNum = serialNum;
        this.name = name;
        this.type = type;
        this.totalCapacity = totalCapacity;
        this.usedCapacity = usedCapacity;
        this.lastConnectTime = lastConnectTime;
        this.status = status;
        this.folderName = folderName;
        this.state = state;
        this.files = files;
        this.progress = progress;
        this.osVersion = osVersion;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; Parcel data carries no
     * names, so changing one side without the other misassigns every later field.
     */
    protected DeviceInfo(Parcel in) {
        uuid = in.readString();
        serialNum = in.readString();
        name = in.readString();
        type = in.readInt();
        totalCapacity = in.readLong();
        usedCapacity = in.readLong();
        lastConnectTime = in.readLong();
        status = in.readInt();
        folderName = in.readString();
        files = in.readInt();
        progress = in.readInt();
        osVersion = in.readString();
        int tmpState = in.readInt();
        // -1 marks a null state; any other value indexes State.values(), for example 2 gives
        // READY.
        state = tmpState == -1 ? null : State.values()[tmpState];
    }

    /**
     * Expects the full key set: uuid, serial_number, device_name, device_type, folder_name, the
     * two capacities, last_connect_time and status are required, and a missing one throws
     * JSONException; state, files, progress and osversion are optional.
     */
    public static DeviceInfo initWithJsonStr(String str) throws JSONException {
        JSONObject obj = new JSONObject(str);
        String uuid = obj.getString("uuid");
        String serialNum = obj.getString("serial_number");
        String name = obj.getString("device_name");
        int type = obj.getInt("device_type");
        String folderName = obj.getString("folder_name");
        long totalCapacity = obj.getLong("total_capacity");
        long usedCapacity = obj.getLong("used_capacity");
        long lastConnectTime = obj.getLong("last_connect_time");
        int status = obj.getInt("status");
        DeviceInfo.State state = DeviceInfo.State.NONE;
        if (obj.has("state")) {
            // An unknown state string such as "syncing" matches no case and leaves NONE, while
            // "sync" gives SYNCING.
            switch (obj.getString("state")) {
                case "initial":
                    state = DeviceInfo.State.INITIALING;
                    break;
                case "ready":
                    state = DeviceInfo.State.READY;
                    break;
                case "sync":
                    state = DeviceInfo.State.SYNCING;
                    break;
                case "backup":
                    state = DeviceInfo.State.BACKUP;
                    break;
                case "restore":
                    state = DeviceInfo.State.RESTORE;
                    break;
            }
        }
        int files = 0;
        if (obj.has("files"))
            files = obj.getInt("files");
        int progress = 0;
        if (obj.has("progress"))
            progress = obj.getInt("progress");
        String osVersion = null;
        if (obj.has("osversion"))
            osVersion = obj.getString("osversion");
        return new DeviceInfo(uuid, serialNum, name, type, totalCapacity, usedCapacity, lastConnectTime, status, folderName, state, files, progress, osVersion);
    }

    /**
     * Reads a shorter key set: only uuid, serial, name and type are required; folder_name falls
     * back to an empty string and the capacity, time and status fields fall back to 0 through the
     * opt getters.
     */
    public static DeviceInfo initWithJsonStrSpec(String str) throws JSONException {
        JSONObject obj = new JSONObject(str);
        String uuid = obj.getString("uuid");
        String serialNum = obj.getString("serial");
        String name = obj.getString("name");
        // Any type other than exactly "iphone" becomes 3, so "iPhone" and "android" both yield 3
        // while "iphone" yields 0.
        int type = obj.getString("type").equals("iphone") ? 0 : 3;
        String folderName = obj.optString("folder_name");
        long totalCapacity = obj.optLong("total_capacity");
        long usedCapacity = obj.optLong("used_capacity");
        long lastConnectTime = obj.optLong("last_connect_time");
        int status = obj.optInt("status");
        DeviceInfo.State state = DeviceInfo.State.NONE;
        if (obj.has("state")) {
            switch (obj.getString("state")) {
                case "initial":
                    state = DeviceInfo.State.INITIALING;
                    break;
                case "ready":
                    state = DeviceInfo.State.READY;
                    break;
                case "sync":
                    state = DeviceInfo.State.SYNCING;
                    break;
                case "backup":
                    state = DeviceInfo.State.BACKUP;
                    break;
                case "restore":
                    state = DeviceInfo.State.RESTORE;
                    break;
            }
        }
        int files = 0;
        if (obj.has("files"))
            files = obj.getInt("files");
        int progress = 0;
        if (obj.has("progress"))
            progress = obj.getInt("progress");
        String osVersion = null;
        if (obj.has("osversion"))
            osVersion = obj.getString("osversion");
        return new DeviceInfo(uuid, serialNum, name, type, totalCapacity, usedCapacity, lastConnectTime, status, folderName, state, files, progress, osVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceInfo) {
            DeviceInfo deviceInfo = (DeviceInfo) o;
            return deviceInfo.getUuid().equals(uuid);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes only the uuid to stay consistent with equals; a null uuid hashes to 0.
        return uuid != null ? uuid.hashCode() : 0;
    }

    public int getFiles() {
        return files;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getId() {
        return id;
    }

    public long getLastConnectTime() {
        return lastConnectTime;
    }

    public String getName() {
        return name;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getProgress() {
        return progress;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public State getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalCapacity() {
        return totalCapacity;
    }

    public int getType() {
        return type;
    }

    public long getUsedCapacity() {
        return usedCapacity;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(serialNum);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeLong(totalCapacity);
        dest.writeLong(usedCapacity);
        dest.writeLong(lastConnectTime);
        dest.writeInt(status);
        dest.writeString(folderName);
        dest.writeInt(files);
        dest.writeInt(progress);
        dest.writeString(osVersion);
        // state is written last, as its ordinal or -1 for null, matching the final read in the
        // Parcel constructor.
        dest.writeInt(state == null ? -1 : state.ordinal());
    }

}
