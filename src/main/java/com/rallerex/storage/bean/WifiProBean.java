/*
 * Mutable carrier for one network's settings that can cross component boundaries inside an Android
 * Parcel. It holds three strings, three ints and a free-form parameter string. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and CREATOR lets the platform
 * rebuild instances from that stream.
 */
package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiProBean implements Parcelable {

	private String ssid;
	private String mode;
	private String security;
	private int channel;
	private int signal;
	private int active;
	/**
	 * Only parameter starts as "". The other string fields stay null on a bean made with the
	 * no-argument constructor until their setters run.
	 */
	private String parameter = "";

	public int getActive() {
		return active;
	}

	public int getChannel() {
		return channel;
	}

	public String getMode() {
		return mode;
	}

	public String getParameter() {
		return parameter;
	}

	public String getSecurity() {
		return security;
	}

	public int getSignal() {
		return signal;
	}

	public String getSsid() {
		return ssid;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.ssid);
		dest.writeString(this.mode);
		dest.writeString(this.security);
		dest.writeInt(this.channel);
		dest.writeInt(this.signal);
		dest.writeInt(this.active);
		dest.writeString(this.parameter);
	}

	public WifiProBean() {
	}

	/**
	 * Reads back in exactly the order writeToParcel wrote.
	 */
	protected WifiProBean(Parcel in) {
		this.ssid = in.readString();
		this.mode = in.readString();
		this.security = in.readString();
		this.channel = in.readInt();
		this.signal = in.readInt();
		this.active = in.readInt();
		this.parameter = in.readString();
	}

	public static final Creator<WifiProBean> CREATOR = new Creator<WifiProBean>() {
		@Override
		public WifiProBean createFromParcel(Parcel source) {
			return new WifiProBean(source);
		}

		@Override
		public WifiProBean[] newArray(int size) {
			return new WifiProBean[size];
		}
	};
}
