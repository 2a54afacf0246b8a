package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The box's answer about the Wi-Fi link it has joined (GET /config/network/wireless):
 * {"error_code", "info": {ssid, proto, ip_address, netmask, gateway, dns}}.
 */
public class WirelessInformation {
    private int error_code;
    private InfoBean info;

    public int getError_code() {
        return error_code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean implements Parcelable {
        private String ssid;
        private String proto;
        private String ip_address;
        private String netmask;
        private String gateway;
        private String dns;

        public InfoBean() {
        }

        protected InfoBean(Parcel in) {
            ssid = in.readString();
            proto = in.readString();
            ip_address = in.readString();
            netmask = in.readString();
            gateway = in.readString();
            dns = in.readString();
        }

        public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
            @Override
            public InfoBean createFromParcel(Parcel in) {
                return new InfoBean(in);
            }

            @Override
            public InfoBean[] newArray(int size) {
                return new InfoBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ssid);
            dest.writeString(proto);
            dest.writeString(ip_address);
            dest.writeString(netmask);
            dest.writeString(gateway);
            dest.writeString(dns);
        }

        public String getSsid() {
            return ssid;
        }

        public String getProto() {
            return proto;
        }

        public String getIp_address() {
            return ip_address;
        }

        public String getNetmask() {
            return netmask;
        }

        public String getGateway() {
            return gateway;
        }

        public String getDns() {
            return dns;
        }
    }
}
