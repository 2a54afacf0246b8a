package com.rallerex.storage.activity.weChat;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

/**
 * MeWeChatSetting's switch: WeChat backup on or off through WeChatSyncManager, which keeps the
 * setting and starts or stops the sync service (WeChatSyncService).
 */
class WeChatSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final SwitchCompat switchView;

    WeChatSwitchListener(MeWeChatSetting activity, SwitchCompat switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        WeChatSyncManager.getInstance().setSyncEnabled(switchView.isChecked());
    }
}
