/*
 * A menu screen whose rows open the trash, restore and SMB transfer screens. Every row and the
 * back button share one click handler. It picks a target intent by view id and starts it only when
 * one was chosen. The restore row asks DeviceManager whether a restore is running, to decide
 * between showing its progress and starting a new one.
 */
package com.rallerex.storage.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.MeFunctionTrashActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.RestoreDeviceProgressActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.RestoreIosDeviceActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.SmbTransferActivity;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.bean.RestoreInfo;
import com.rallerex.storage.util.DeviceManager;

public class MeFunctionActivity extends BaseActivity implements View.OnClickListener{
    ImageButton backButton;

    RelativeLayout autoBackupLayout;

    RelativeLayout clearingBackupLayout;

    RelativeLayout trashLayout;

    RelativeLayout restoreLayout;

    RelativeLayout smbLayout;

    /**
     * Every view found here is also given this activity as its listener, and its id must have a
     * case in onClick to have any effect.
     */
    private void initViews() {
        backButton = findViewById(R.id.me_box_back);
        autoBackupLayout = findViewById(R.id.auto_backup);
        clearingBackupLayout = findViewById(R.id.clearing_backup);
        trashLayout = findViewById(R.id.trash);
        restoreLayout = findViewById(R.id.ll_restore);
        smbLayout = findViewById(R.id.ll_smb);
        backButton.setOnClickListener(this);
        autoBackupLayout.setOnClickListener(this);
        clearingBackupLayout.setOnClickListener(this);
        trashLayout.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        smbLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for the back button and for the auto backup and clearing backup rows, so
        // those start no screen.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.me_box_back:
                finish();
                break;
            case R.id.auto_backup:
                break;
            case R.id.clearing_backup:
                break;
            case R.id.trash:
                intent = new Intent(this, MeFunctionTrashActivity.class);
                break;
            case R.id.ll_restore:
                // The progress screen opens only when three conditions hold: a current device
                // exists, it is in RESTORE state, and a backup has been selected. If any is
                // missing, for example no selected backup, the iOS restore screen opens instead.
                DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
                RestoreInfo.BackupsBean backup = DeviceManager.getInstance().getSelectedBackup();
                if (device != null && device.getState() == DeviceInfo.State.RESTORE && backup != null) {
                    intent = RestoreDeviceProgressActivity.newIntent(this, backup, device);
                } else {
                    intent = new Intent(this, RestoreIosDeviceActivity.class);
                }
                break;
            case R.id.ll_smb:
                intent = new Intent(this, SmbTransferActivity.class);
                break;
        }

        // The single start point for every branch that built an intent.
        if (intent != null) {
            startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_function);
        initViews();
    }
}
