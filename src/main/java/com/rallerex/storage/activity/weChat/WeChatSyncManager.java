package com.rallerex.storage.activity.weChat;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.util.DeviceUtil;

/**
 * Whether this phone's WeChat files are synced to the box: the setting the WeChat sync screen
 * switches.
 */
public class WeChatSyncManager {

    private static final WeChatSyncManager INSTANCE = new WeChatSyncManager();

    public static WeChatSyncManager getInstance() {
        return INSTANCE;
    }

    public void setSyncEnabled(boolean enabled) {
        DeviceUtil.setWeChatSyncEnabled(RalleRexApplication.appContext, enabled);
    }
}
