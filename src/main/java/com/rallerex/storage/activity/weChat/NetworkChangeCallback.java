package com.rallerex.storage.activity.weChat;

import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;

/**
 * The box found again after a network change: WeChatSyncService syncs on (startSync does nothing
 * while a sync runs).
 */
class NetworkChangeCallback implements SsdpBoxManager.ConnectCallback {
    private final WeChatSyncService service;

    NetworkChangeCallback(WeChatSyncService service) {
        this.service = service;
    }

    @Override
    public void onResult(boolean directConn, String boxUrl) {
        service.startSync();
    }

    @Override
    public void onError(String failureMsg) {
        LogUtil.debug("WeChatSyncService: box not reachable: " + failureMsg);
    }
}
