package com.rallerex.storage.activity.folderOperation;

import com.rallerex.storage.core.data.sync.model.SyncManager;

/**
 * FolderService's check every minute: when the folders are to be synced, its scan runs.
 */
class UploadCallback implements SyncManager.CheckCallback {
    private final FolderService service;

    UploadCallback(FolderService service) {
        this.service = service;
    }

    @Override
    public void onChecked(boolean needSync) {
        if (needSync) {
            service.new SyncThread().start();
        }
    }
}
