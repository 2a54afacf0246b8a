/*
 * Carries a list of backups with an error code and message. Each BackupsBean describes one backup:
 * name, OS version, size, state, time, type, udid, uuid and an encryption flag. Only BackupsBean
 * is Parcelable, so single entries can go through a Parcel while the outer RestoreInfo cannot. Its
 * writeToParcel and Parcel constructor must keep the same order for all nine values.
 */
package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RestoreInfo {

    private int error_code;
    private String msg;
    private List<BackupsBean> backups;

    public List<BackupsBean> getBackups() {
        return backups;
    }

    public int getError_code() {
        return error_code;
    }

    public String getMsg() {
        return msg;
    }

    public void setBackups(List<BackupsBean> backups) {
        this.backups = backups;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class BackupsBean implements Parcelable {

        private boolean encrypted;
        private String name;
        private String osversion;
        /**
         * size and time are longs written with writeLong and read with readLong. Changing either
         * to int on one side only would shift every value after it in the parcel.
         */
        private long size;
        private int state;
        private long time;
        private String type;
        private String udid;
        private String uuid;

        protected BackupsBean(Parcel in) {
            // The read order is udid, uuid, type, name, time, size, encrypted, state, osversion
            // and must match writeToParcel exactly; the order of the field declarations does not
            // matter.
            udid = in.readString();
            uuid = in.readString();
            type = in.readString();
            name = in.readString();
            time = in.readLong();
            size = in.readLong();
            // Any non-zero byte reads as true.
            encrypted = in.readByte() != 0;
            state = in.readInt();
            osversion = in.readString();

        }

        /**
         * Lets the platform rebuild BackupsBean entries, and arrays of them, from a Parcel.
         */
        public static final Creator<BackupsBean> CREATOR = new Creator<BackupsBean>() {
            @Override
            public BackupsBean createFromParcel(Parcel in) {
                return new BackupsBean(in);
            }

            @Override
            public BackupsBean[] newArray(int size) {
                return new BackupsBean[size];
            }
        };

        /**
         * Leaves every field at its default (null, 0 or false) for filling through setters.
         */
        public BackupsBean() {

        }

        public String getName() {
            return name;
        }

        public String getOsversion() {
            return osversion;
        }

        public long getSize() {
            return size;
        }

        public int getState() {
            return state;
        }

        public long getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public String getUdid() {
            return udid;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isEncrypted() {
            return encrypted;
        }

        public void setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOsversion(String osversion) {
            this.osversion = osversion;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(udid);
            dest.writeString(uuid);
            dest.writeString(type);
            dest.writeString(name);
            dest.writeLong(time);
            dest.writeLong(size);
            // The boolean travels as one byte, 1 for true and 0 for false, and the Parcel
            // constructor turns it back with != 0.
            dest.writeByte((byte) (encrypted ? 1 : 0));
            dest.writeInt(state);
            dest.writeString(osversion);
        }
    }
}
