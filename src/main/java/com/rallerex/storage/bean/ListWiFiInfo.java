/*
 * Carries a Wi-Fi network listing: an error code, a message and a list of entries, with nested
 * types for one network and its encryption settings. ListBean describes one access point with
 * bssid, channel, mode, quality with its maximum, signal and ssid. EncryptionBean records whether
 * encryption is enabled plus authentication, cipher and wpa lists. All values are stored as set,
 * with no parsing or checking here.
 */
package com.rallerex.storage.bean;

import java.util.List;

public class ListWiFiInfo {

    private int error_code;
    private String message;
    /**
     * The element type is ResultsBean, not the nested ListBean.
     */
    private List<ResultsBean> list;

    public int getError_code() {
        return error_code;
    }

    public List<ResultsBean> getList() {
        return list;
    }

    public String getMessage() {
        return message;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setList(List<ResultsBean> list) {
        this.list = list;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Holds one network's values as given, with no range check on channel, quality or signal.
     * Nothing in the class relates quality to quality_max; a reader must pair them, for example 35
     * of 70.
     */
    public static class ListBean {

        private String bssid;
        private int channel;
        /**
         * Null until setEncryption is called.
         */
        private EncryptionBean encryption;
        private String mode;
        private int quality;
        private int quality_max;
        private int signal;
        private String ssid;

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

        /**
         * Encryption settings of one network. The three lists are null until set, and enabled
         * defaults to false, so an unfilled object reports isEnabled as false.
         */
        public static class EncryptionBean {

            private boolean enabled;
            private List<String> authentication;
            private List<String> ciphers;
            /**
             * wpa holds Integer values, unlike the two string lists beside it.
             */
            private List<Integer> wpa;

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
        }
    }
}
