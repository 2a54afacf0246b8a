/*
 * Describes one scan entry (ssid, bssid, channel, mode, signal, quality and quality_max) with a
 * nested EncryptionBean for its security settings, and carries both across an Android Parcel.
 * writeToParcel and the Parcel constructor form a pair that must write and read the same fields in
 * the same order. The outer class passes its flags on to the nested bean through writeParcelable.
 * Each CREATOR is the static field the framework looks up to rebuild single instances and arrays
 * on the receiving side.
 */
package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ResultsBean implements Parcelable {
    private EncryptionBean encryption;
    private String ssid;
    private String bssid;
    private int channel;
    private String mode;
    private int signal;
    private int quality;
    private int quality_max;

    /**
     * Reads the three strings (ssid, bssid, mode) first and then the four ints, matching
     * writeToParcel. Mode is read before channel although it is declared after it, so declaration
     * order is no guide, and moving any one read shifts every field after it.
     */
    protected ResultsBean(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        mode = in.readString();
        channel = in.readInt();
        signal = in.readInt();
        quality = in.readInt();
        quality_max = in.readInt();
        // EncryptionBean's own class loader lets the nested type be found, and a null encryption
        // written by writeParcelable comes back as null.
        encryption = in.readParcelable(EncryptionBean.class.getClassLoader());
    }

    public ResultsBean() {}

    public static final Creator<ResultsBean> CREATOR = new Creator<ResultsBean>() {
        @Override
        public ResultsBean createFromParcel(Parcel in) {
            return new ResultsBean(in);
        }

        @Override
        public ResultsBean[] newArray(int size) {
            return new ResultsBean[size];
        }
    };

    public String getBssid() {
        return bssid;
    }

    public int getChannel() {
        return channel;
    }

    public EncryptionBean getEncryption() {
        return encryption;
    }

    public String getMode() {
        return mode;
    }

    public int getQuality() {
        return quality;
    }

    public int getQuality_max() {
        return quality_max;
    }

    public int getSignal() {
        return signal;
    }

    public String getSsid() {
        return ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setEncryption(EncryptionBean encryption) {
        this.encryption = encryption;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setQuality_max(int quality_max) {
        this.quality_max = quality_max;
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
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(mode);
        dest.writeInt(channel);
        dest.writeInt(signal);
        dest.writeInt(quality);
        dest.writeInt(quality_max);
        dest.writeParcelable(encryption, flags);
    }

    /**
     * Security settings of one scan entry, parcelled on their own in the fixed order enabled, wpa,
     * authentication, ciphers.
     */
    public static class EncryptionBean implements Parcelable {

        public static final Creator<EncryptionBean> CREATOR = new Creator<EncryptionBean>() {
            @Override
            public EncryptionBean createFromParcel(Parcel in) {
                return new EncryptionBean(in);
            }

            @Override
            public EncryptionBean[] newArray(int size) {
                return new EncryptionBean[size];
            }
        };
        private boolean                   enabled;
        private List<Integer>             wpa;
        private List<String>              authentication;
        private List<String>              ciphers;

        public EncryptionBean() {}

        protected EncryptionBean(Parcel in) {
            // enabled travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
            // back as true.
            enabled = in.readByte() != 0;
            // readList appends into a list it is handed, so an empty ArrayList has to exist before
            // the wpa numbers are read.
            wpa = new ArrayList<Integer>();
            in.readList(wpa, Integer.class.getClassLoader());
            authentication = in.createStringArrayList();
            ciphers = in.createStringArrayList();
        }

        public List<String> getAuthentication() {
            return authentication;
        }

        public List<String> getCiphers() {
            return ciphers;
        }

        public List<Integer> getWpa() {
            return wpa;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setAuthentication(List<String> authentication) {
            this.authentication = authentication;
        }

        public void setCiphers(List<String> ciphers) {
            this.ciphers = ciphers;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setWpa(List<Integer> wpa) {
            this.wpa = wpa;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here (enabled, wpa, authentication, ciphers) must match the Parcel
            // constructor exactly. wpa uses the generic writeList, while the two string lists use
            // writeStringList, and each must be read back with its paired call.
            dest.writeByte((byte)(enabled ? 1 : 0));
            dest.writeList(wpa);
            dest.writeStringList(authentication);
            dest.writeStringList(ciphers);
        }
    }
}
