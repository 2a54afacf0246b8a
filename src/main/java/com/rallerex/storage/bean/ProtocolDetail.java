/*
 * Holds one IP configuration (address, net mask, gateway and DNS, all as strings) and passes it
 * through Android Parcels. writeToParcel writes the four strings in a fixed order, and the Parcel
 * constructor, called by CREATOR, reads them back in that same order. Adding or moving a field
 * means changing both in step.
 */
package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Protocol detail
 */

public class ProtocolDetail implements Parcelable {

    private String mIpAddress;
    private String mNetMask;
    private String mGateway;
    private String mDns;

    /**
     * Parcelable needs this public static field named CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Creator<ProtocolDetail> CREATOR = new Creator<ProtocolDetail>() {
        @Override
        public ProtocolDetail createFromParcel(Parcel in) {
            return new ProtocolDetail(in);
        }

        @Override
        public ProtocolDetail[] newArray(int size) {
            return new ProtocolDetail[size];
        }
    };

    public String getDns() {
        return mDns;
    }

    public String getGateway() {
        return mGateway;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getNetMask() {
        return mNetMask;
    }

    public void setDns(String dns) {
        mDns = dns;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public void setNetMask(String netMask) {
        mNetMask = netMask;
    }

    public ProtocolDetail() {

    }

    /**
     * Reads in write order: IP, mask, gateway, DNS. Since all four are strings, reading them in
     * another order would swap values without any error.
     */
    protected ProtocolDetail(Parcel in) {
        mIpAddress = in.readString();
        mNetMask = in.readString();
        mGateway = in.readString();
        mDns = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIpAddress);
        dest.writeString(mNetMask);
        dest.writeString(mGateway);
        dest.writeString(mDns);
    }
}
