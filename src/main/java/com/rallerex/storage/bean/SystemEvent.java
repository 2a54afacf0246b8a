/*
 * Carries one system event and moves it across an Android Parcel: the event and device ids, the
 * device name, a type code, a time, a message and a read flag. Identity rests on eventId alone,
 * because equals and hashCode ignore every other field. A list or set therefore treats two copies
 * of one event as the same, even when only one of them is marked read.
 */
package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统事件的Bean
 */
public class SystemEvent implements Parcelable {
    private long    eventId;
    private long    deviceId;
    private String  deviceName;
    private int     event_type;
    private long    event_time;
    private String  eventMessage;
    private boolean read;

    public SystemEvent() {}

    /**
     * Reads in the same order writeToParcel writes: two longs, a string, an int, a long, a string,
     * then the read flag as one byte that counts as true when non-zero.
     */
    protected SystemEvent(Parcel in) {
        eventId = in.readLong();
        deviceId = in.readLong();
        deviceName = in.readString();
        event_type = in.readInt();
        event_time = in.readLong();
        eventMessage = in.readString();
        read = in.readByte() != 0;
    }

    public static final Creator<SystemEvent> CREATOR = new Creator<SystemEvent>() {
        @Override
        public SystemEvent createFromParcel(Parcel in) {
            return new SystemEvent(in);
        }

        @Override
        public SystemEvent[] newArray(int size) {
            return new SystemEvent[size];
        }
    };

    @Override
    public boolean equals(Object obj) {

        SystemEvent model = (SystemEvent)obj;
        return eventId == model.eventId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public long getEvent_time() {
        return event_time;
    }

    public int getEvent_type() {
        return event_type;
    }


    /**
     * The cast keeps only the low 32 bits of eventId, so 1 and 4294967297 both hash to 1. That
     * costs only a collision, since equals still compares the full long.
     */
    @Override
    public int hashCode() {
        return (int)eventId;
    }

    public boolean isRead() {
        return read;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any reordering here must be mirrored in the Parcel constructor, or every field after the
        // change reads the wrong bytes.
        dest.writeLong(eventId);
        dest.writeLong(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(event_type);
        dest.writeLong(event_time);
        dest.writeString(eventMessage);
        dest.writeByte((byte)(read ? 1 : 0));
    }
}
