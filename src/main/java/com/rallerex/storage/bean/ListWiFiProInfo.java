/*
 * Wraps an error code, a message and a list of WifiProBean items with plain accessors; no parsing
 * happens here, so data stays null until setData is called.
 */
package com.rallerex.storage.bean;

import java.util.List;

public class ListWiFiProInfo {


    private int error_code;
    private String message;
    private List<WifiProBean> data;

    public List<WifiProBean> getData() {
        return data;
    }

    public int getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    public void setData(List<WifiProBean> data) {
        this.data = data;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setMessage(String message) {
        this.message = message;
    }


}
