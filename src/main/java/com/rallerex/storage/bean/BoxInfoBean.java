/*
 * Describes one box: its registration id, status, uuid, name, serial number, its HTTP, HTTPS and
 * TCP addresses, and the belong flag. Every field is read and written through plain getters and
 * setters, and the class is Serializable so instances can be passed whole.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing fields makes earlier serialized forms unreadable.
 */
public class BoxInfoBean implements Serializable {
    private long reg_id;
    private long status;
    private String uuid;
    private String name;
    private String serial_num;
    private String http_url;
    private String https_url;
    private String tcp_url;
    private boolean belong;

    public BoxInfoBean() {
    }

    /**
     * This short form leaves name and the three URLs null, so callers that need the addresses must
     * set them afterwards.
     */
    public BoxInfoBean(long reg_id, long status, String uuid, String serial_num) {
        this.reg_id = reg_id;
        this.status = status;
        this.uuid = uuid;
        this.serial_num = serial_num;
    }

    /**
     * Neither constructor takes belong, so it starts false until setBelong is called.
     */
    public BoxInfoBean(long reg_id, long status, String uuid, String name, String serial_num, String http_url, String https_url, String tcp_url) {
        this.reg_id = reg_id;
        this.status = status;
        this.uuid = uuid;
        this.name = name;
        this.serial_num = serial_num;
        this.http_url = http_url;
        this.https_url = https_url;
        this.tcp_url = tcp_url;
    }

    public String getHttp_url() {
        return http_url;
    }

    public String getHttps_url() {
        return https_url;
    }

    public String getName() {
        return name;
    }

    public long getReg_id() {
        return reg_id;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public long getStatus() {
        return status;
    }

    public String getTcp_url() {
        return tcp_url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setHttp_url(String http_url) {
        this.http_url = http_url;
    }

    public void setHttps_url(String https_url) {
        this.https_url = https_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReg_id(long reg_id) {
        this.reg_id = reg_id;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setTcp_url(String tcp_url) {
        this.tcp_url = tcp_url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Whether the box is bound to the logged-in account (SelectLoginActivity). */
    public boolean isBelong() {
        return belong;
    }

    public void setBelong(boolean belong) {
        this.belong = belong;
    }

    @Override
    public String toString() {
        // The text leaves out name and belong, so two beans that differ only there print the same.
        return "BoxInfoBean{" +
                "reg_id=" + reg_id +
                ", status=" + status +
                ", uuid='" + uuid + '\'' +
                ", serial_num='" + serial_num + '\'' +
                ", http_url='" + http_url + '\'' +
                ", https_url='" + https_url + '\'' +
                ", tcp_url='" + tcp_url + '\'' +
                '}';
    }
}
