/*
 * Shows the WeChat backup settings screen: a switch loaded from DeviceUtil's saved WeChat sync
 * state and handed to WeChatSwitchListener, a link that opens WeChatUploadingMainActivity, and a
 * back icon that closes the screen.
 */
package com.rallerex.storage.activity.weChat;

import android.content.Intent;
import android.os.Bundle;

import android.support.v7.widget.SwitchCompat;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.DeviceUtil;

/**
 * 微信备份设置
 */
public class MeWeChatSetting extends BaseActivity {

    private void initExtras() {
    }

    private void initViews() {
        SwitchCompat weChatSwitch = findViewById(R.id.sw_smb);

        findViewById(R.id.tv_backup).setOnClickListener(v -> startActivity(new Intent(MeWeChatSetting.this, WeChatUploadingMainActivity.class)));

        findViewById(R.id.iv_icon).setOnClickListener(v -> finish());

        weChatSwitch.setChecked(DeviceUtil.isWeChatSyncEnabled(MeWeChatSetting.this));
        // The saved state is set before the listener is attached, so loading it does not fire the
        // listener.
        weChatSwitch.setOnCheckedChangeListener(new WeChatSwitchListener(MeWeChatSetting.this, weChatSwitch));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_wechat_setting_layout);

        initViews();
        initExtras();
    }


}
