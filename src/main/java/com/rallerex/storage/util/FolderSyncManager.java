package com.rallerex.storage.util;

import com.rallerex.storage.RalleRexApplication;

/**
 * Whether this phone's folders are synced to the box: the setting the folder sync screen turns on.
 */
public class FolderSyncManager {

    private static final FolderSyncManager INSTANCE = new FolderSyncManager();

    public static FolderSyncManager getInstance() {
        return INSTANCE;
    }

    public void setSyncEnabled(boolean enabled) {
        DeviceUtil.setFolderSyncEnabled(RalleRexApplication.appContext, enabled);
    }
}
