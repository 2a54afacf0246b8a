/*
 * Lists the network kinds the code tells apart: unknown, Wi-Fi and mobile.
 */
package com.rallerex.storage.bean;

public enum NetworkType {

    /**
     * 未知网络
     */
    UNKNOWN,
    /**
     * wifi网络
     */
    WIFI,
    /**
     * 移动网络
     */
    MOBILE
}
