/*
 * Receives whether a connection was made and whether it is local; on error, both are false.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model;

/**
 * 网络检测监听器
 */
public interface NetworkCheckListener {
    void onNetworkChecked(boolean success, boolean isLocalConnection);
}
