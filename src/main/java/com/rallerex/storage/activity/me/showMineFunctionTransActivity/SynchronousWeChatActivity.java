/*
 * Turns a sync setting on or off from one switch that starts at the stored value. Each toggle
 * shows a loading indicator and waits on a main-thread handler. It then hides the indicator and
 * hands the new state to the sync manager's singleton.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import android.support.v7.widget.SwitchCompat;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.weChat.WeChatSyncManager;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.LogUtil;

public class SynchronousWeChatActivity extends BaseActivity {

    private SwitchCompat synchronousSwitch;
    private String TAG = "SynchronousFolderActivity_:";
    private Handler handler = new Handler();

    final void setWeChatSync(boolean isOpen) {
        showLoading2();
        // The delay is 3 * 1000 = 3000 ms; rapid toggles each schedule their own call, applied in
        // the order they were made.
        handler.postDelayed(() -> {
            dismissLoading();
            WeChatSyncManager.getInstance().setSyncEnabled(isOpen);
        }, 3 * 1000);


    }

    private void initSwitch() {
        synchronousSwitch = findViewById(R.id.sw_synchronous);
        synchronousSwitch.setChecked(DeviceUtil.isWeChatSyncEnabled(this));
        LogUtil.debug(TAG + "swSynchronous  setCheck:" + DeviceUtil.isWeChatSyncEnabled(this));
        synchronousSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            setWeChatSync(isChecked);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_wechat);
        initSwitch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 2, a grant turns sync on through setWeChatSync; a denial stores false,
        // unchecks the switch and shows a toast.
        if (requestCode == 2) {
            if (grantResults.length <= 0)
                return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWeChatSync(true);
            } else {
                DeviceUtil.setWeChatSyncEnabled(this, false);
                // The listener stays attached, so when the switch was on, this unchecking also
                // schedules setWeChatSync(false).
                synchronousSwitch.setChecked(false);
                showToast(R.string.error_read_storage_permission_denied);
            }
        }
    }
}
