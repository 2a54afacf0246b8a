package com.rallerex.storage.activity.weChat;

import com.briridor.receiver.FileObserverJni;

/**
 * WeChatSyncService's listener on the native observer of WeChat's pictures folder
 * (FileObserverJni, whose listener interface has no callbacks of its own).
 */
class FileEventListener implements FileObserverJni.FileEventListener {
    private final WeChatSyncService service;

    FileEventListener(WeChatSyncService service) {
        this.service = service;
    }
}
