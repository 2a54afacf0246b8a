package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import android.support.v7.widget.SwitchCompat;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.FolderSyncManager;
import com.rallerex.storage.util.LogUtil;

/**
 * Toggles folder sync. Either way the switch goes depends on the result of the storage permission
 * request.
 */
public class SynchronousFolderActivity extends BaseActivity {

    private SwitchCompat synchronousSwitch;
    private String TAG = "SynchronousFolderActivity_:";

    private void initSwitch() {
        synchronousSwitch = findViewById(R.id.sw_synchronous);
        synchronousSwitch.setChecked(DeviceUtil.isFolderSyncEnabled(this));
        LogUtil.debug(TAG + "swSynchronous  setCheck:" + DeviceUtil.isFolderSyncEnabled(this));
        synchronousSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            // Either switch direction asks for the permission. Results are handled in
            // onRequestPermissionsResult under request code 2.
            getPerMissionToRead();
        });
    }

    /** Asks for the storage the synced folders are read from; the answer comes with request code 2. */
    private void getPerMissionToRead() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_folder);
        initSwitch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // An empty result array means the request was interrupted, so the switch and the
            // stored value are left as they are.
            if (grantResults.length <= 0)
                return;
            // A grant applies the switch through the manager. A denial stores false, unchecks the
            // switch and explains why.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FolderSyncManager.getInstance().setSyncEnabled(synchronousSwitch.isChecked());
            } else {

                DeviceUtil.setFolderSyncEnabled(SynchronousFolderActivity.this, false);
                synchronousSwitch.setOnCheckedChangeListener(null);
                synchronousSwitch.setChecked(false);
                synchronousSwitch.setOnCheckedChangeListener((view, isChecked) -> getPerMissionToRead());
                showToast(R.string.error_read_storage_permission_denied);
            }
        }
    }
}
