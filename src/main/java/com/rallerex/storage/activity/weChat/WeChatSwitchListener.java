package com.rallerex.storage.activity.weChat;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.rallerex.storage.util.DeviceUtil;

/**
 * MeWeChatSetting's switch: WeChat backup on keeps the setting and starts the sync service
 * (WeChatSyncService); off stops it.
 */
class WeChatSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final MeWeChatSetting activity;
    private final SwitchCompat switchView;

    WeChatSwitchListener(MeWeChatSetting activity, SwitchCompat switchView) {
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DeviceUtil.setWeChatSyncEnabled(activity, switchView.isChecked());
        Intent service = new Intent(activity, WeChatSyncService.class);
        if (isChecked) {
            activity.startService(service);
        } else {
            activity.stopService(service);
        }
    }
}
