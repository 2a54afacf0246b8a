/*
 * Prepares a restore of one chosen backup onto the connected device. The backup arrives as an
 * intent extra and is shown with its time and size. DeviceManager device-change callbacks decide
 * whether the restore button appears, based on connection and OS version. The button opens a
 * confirmation dialog, and confirming posts a restore request. On success the request opens the
 * progress screen and returns RESULT_OK to the caller.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.RestoreInfo;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.StringUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class RestoreDevicePrepareActivity extends BaseActivity implements View.OnClickListener, DeviceManager.DeviceListListener {

    private RestoreInfo.BackupsBean backupInfo;
    private TextView promptView;
    private TextView errorView;
    private Button restoreButton;

    /**
     * The backup travels as a parcelable extra under "BACKUP_INFO", the key initViews reads back.
     * Callers should build the intent here so the keys stay matched.
     */
    public static Intent newIntent(Context context, RestoreInfo.BackupsBean backup) {
        Intent intent = new Intent(context, RestoreDevicePrepareActivity.class);
        intent.putExtra("BACKUP_INFO", backup);
        return intent;
    }

    private void initViews() {
        backupInfo = getIntent().getParcelableExtra("BACKUP_INFO");

        findViewById(R.id.iv_right).setVisibility(View.GONE);
        findViewById(R.id.iv_connected).setVisibility(View.GONE);

        promptView = findViewById(R.id.tv_prompt);
        errorView = findViewById(R.id.tv_error);
        restoreButton = findViewById(R.id.btn_restore);

        restoreButton.setOnClickListener(this);
        // Stays hidden until onDevicesChanged finds a connected device whose OS version is not
        // below the backup's.
        restoreButton.setVisibility(View.INVISIBLE);

        TextView nameView = findViewById(R.id.tv_device_name);
        nameView.setText(backupInfo.getName());
        TextView statusView = findViewById(R.id.tv_device_status);
        // The backup time is scaled by 1000 before formatting, so a value of 60 becomes 60000 ms.
        // The size is likewise multiplied by 1000 before formatFileSize.
        String time = DateTimeUtils.formatDateWithPattern(backupInfo.getTime() * 1000L, "yyyy-MM-dd HH:mm");
        String size = FileUtil.formatFileSize(this, backupInfo.getSize() * 1000L);
        statusView.setText(time + " " + size);

        promptView.setText(String.format(getString(R.string.restore_connect_to_bkp), "iPhone"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_device_prepare);

        initViews();

        // onDestroy removes this listener, so the manager stops calling back into a destroyed
        // screen.
        DeviceManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.getInstance().removeListener(this);
    }

    /**
     * Only the positive button starts the restore; the negative button just dismisses the dialog.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this).setTitle("注意").setMessage("1.本次恢复将覆盖待恢复设备原有的数据。\n" +
                "2.将恢复照片，视频，软件中的数据，软件需要自行重新下载。")
                .setPositiveButton("继续恢复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startRestore();
                    }
                })
                .setNegativeButton("取消恢复", null)
                .show();
    }

    /**
     * Sends the backup's udid as the source and the connected device's serial number as the
     * destination. With no device connected it toasts and sends nothing.
     */
    private void startRestore() {
        DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
        if (device == null) {
            showToastMessage("请连接设备");
            return;
        }

        FormBody formBody = new FormBody.Builder()
                .add("src_udid", backupInfo.getUdid())
                .add("dst_udid", device.getSerialNum())
                .build();

        Request request = new Request.Builder()
                .post(formBody)
                .url(ApiUrls.getDeviceRestoreUrl())
                .build();

        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows the exception message, and the screen stays open.
                showToastMessage(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse base = FSResponse.wrap(response);
                // A response that is not successful leaves the screen unchanged. Success records
                // the selected backup, opens the progress screen, and sets RESULT_OK so the list
                // screen also finishes.
                if (base.isSuccessfully()) {
                    DeviceManager.getInstance().setSelectedBackup(backupInfo);
                    openProgressScreen();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Reads the device again at this moment and passes it, with the backup, to the progress
     * screen.
     */
    private void openProgressScreen() {
        DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
        Intent intent = RestoreDeviceProgressActivity.newIntent(this, backupInfo, device);
        startActivity(intent);
    }

    @Override
    public void onDevicesChanged(List<DeviceInfo> devices) {
        DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
        if (device != null) {
            String deviceVersion = device.getOsVersion();
            String backupVersion = backupInfo.getOsversion();

            // A negative compareVersion result is taken to mean the device runs an older version
            // than the backup. That case blocks the restore and shows an error.
            boolean deviceOlderThanBackup = StringUtil.compareVersion(deviceVersion, backupVersion) < 0;
            if (deviceOlderThanBackup) {
                promptView.setText(String.format("%s 设备无法恢复", device.getName()));
                errorView.setText("当前手机系统版本小于备份系统版本");
                restoreButton.setVisibility(View.INVISIBLE);
            } else {
                promptView.setText(String.format("%s 设备已就绪", device.getName()));
                restoreButton.setVisibility(View.VISIBLE);
            }
        } else {
            // With no device, the initial prompt returns, any error text is cleared and the button
            // is hidden again.
            promptView.setText(String.format(getString(R.string.restore_connect_to_bkp), "iPhone"));
            errorView.setText("");
            restoreButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == restoreButton) {
            showConfirmDialog();
        }
    }
}
