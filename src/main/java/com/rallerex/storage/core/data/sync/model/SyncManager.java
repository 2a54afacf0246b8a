package com.rallerex.storage.core.data.sync.model;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.util.DeviceUtil;

/**
 * Decides whether the phone's folders are synced now: when folder sync is on, or when forced.
 */
public class SyncManager {
    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    public interface CheckCallback {
        void onChecked(boolean needSync);
    }

    public void startCheck(boolean force, CheckCallback callback) {
        callback.onChecked(force || DeviceUtil.isFolderSyncEnabled(RalleRexApplication.appContext));
    }
}
