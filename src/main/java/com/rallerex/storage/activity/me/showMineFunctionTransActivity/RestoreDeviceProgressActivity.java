/*
 * Tracks a running restore. The source side shows the backup, and the target side shows the device
 * with a percentage and a progress bar. The backup and a device snapshot come from intent extras.
 * Each DeviceManager change is compared with the stored snapshot to detect when the device leaves
 * the RESTORE state. That moment routes to the success or failure screen according to the error
 * code. A disconnect always routes to failure, and while progress is below 100 without error the
 * snapshot and views are refreshed.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.bean.DeviceInfoResult;
import com.rallerex.storage.bean.RestoreInfo;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.FileUtil;

import java.util.List;

public class RestoreDeviceProgressActivity extends BaseActivity implements DeviceManager.DeviceListListener {

    private TextView sourceNameView;
    private TextView sourceInfoView;
    private TextView sourceOsView;
    private ProgressBar sourceProgressBar;
    private TextView targetNameView;
    private TextView targetInfoView;
    private TextView targetOsView;
    private ProgressBar targetProgressBar;
    private RestoreInfo.BackupsBean backupInfo;
    private DeviceInfo deviceInfo;

    /**
     * The extras use the keys "BACKUP" and "DEVICE", the same keys readExtras looks up.
     */
    public static Intent newIntent(Context context, RestoreInfo.BackupsBean backup, DeviceInfo device) {
        Intent intent = new Intent(context, RestoreDeviceProgressActivity.class);
        intent.putExtra("BACKUP", backup);
        intent.putExtra("DEVICE", device);
        return intent;
    }

    private void readExtras() {
        Intent intent = getIntent();
        backupInfo = intent.getParcelableExtra("BACKUP");
        deviceInfo = intent.getParcelableExtra("DEVICE");
    }

    private void bindViews() {
        View sourceDeviceView = findViewById(R.id.layout_source);
        View targetDeviceView = findViewById(R.id.layout_target);

        sourceNameView = sourceDeviceView.findViewById(R.id.tv_device_name);
        sourceOsView = sourceDeviceView.findViewById(R.id.tv_os_version);
        sourceInfoView = sourceDeviceView.findViewById(R.id.tv_info);
        sourceProgressBar = sourceDeviceView.findViewById(R.id.progress);

        targetNameView = targetDeviceView.findViewById(R.id.tv_device_name);
        targetOsView = targetDeviceView.findViewById(R.id.tv_os_version);
        targetInfoView = targetDeviceView.findViewById(R.id.tv_info);
        targetProgressBar = targetDeviceView.findViewById(R.id.progress);

        // Only the target device shows progress; the source side is a finished backup.
        sourceProgressBar.setVisibility(View.GONE);
    }

    /**
     * The progress value fills both the bar and a percent label, so 42 becomes "已恢复 42%", with %%
     * writing a literal percent sign.
     */
    private void updateViews() {
        sourceNameView.setText(backupInfo.getName());
        sourceOsView.setText(String.format("系统版本: %s", backupInfo.getOsversion()));
        String time = DateTimeUtils.formatDateWithPattern(backupInfo.getTime() * 1000L, "yyyy-MM-dd HH:mm");
        String size = FileUtil.formatFileSize(this, backupInfo.getSize() * 1000L);
        sourceInfoView.setText(time + " " + size);

        targetNameView.setText(deviceInfo.getName());
        targetOsView.setText(String.format("系统版本: %s", deviceInfo.getOsVersion()));
        targetInfoView.setText(String.format("已恢复 %d%%", deviceInfo.getProgress()));
        targetProgressBar.setProgress(deviceInfo.getProgress());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_device_progress);

        // Extras and views must both be ready before updateViews, which reads the two beans into
        // the bound TextViews.
        readExtras();
        bindViews();
        updateViews();

        DeviceManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.getInstance().removeListener(this);
    }

    @Override
    public void onDevicesChanged(List<DeviceInfo> devices) {
        DeviceInfoResult result = DeviceManager.getInstance().getDeviceInfoResult();
        DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
        // Losing the device at any point counts as a failed restore.
        if(device == null) {
            Intent intent = new Intent(this, RestoreDeviceFailureActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The old state comes from the stored snapshot, which changes only in the reporting branch
        // below.
        DeviceInfo.State currentState = deviceInfo.getState();
        DeviceInfo.State newState = device.getState();

        // The restore has ended once the device leaves the RESTORE state; the error code tells the outcome
        boolean restoreSuccess = result.getErrorCode() == 0
                && (currentState == DeviceInfo.State.RESTORE && (newState == DeviceInfo.State.READY || newState == DeviceInfo.State.INITIALING));
        boolean restoreFailure = result.getErrorCode() != 0
                && (currentState == DeviceInfo.State.RESTORE && (newState == DeviceInfo.State.READY || newState == DeviceInfo.State.INITIALING));
        // Progress at 100 with the state still RESTORE matches no branch, so the views and
        // snapshot keep their last values.
        boolean reporting = device.getProgress() < 100 && result.getErrorCode() == 0;

        // For example, stored RESTORE, new READY and error code 0 opens the success screen. The
        // same transition with a non-zero code opens the failure screen.
        if (restoreSuccess) {
            Intent intent = new Intent(this, RestoreDeviceSuccessActivity.class);
            startActivity(intent);
            finish();
        } else if (restoreFailure) {
            Intent intent = new Intent(this, RestoreDeviceFailureActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (reporting) {
                deviceInfo = device;
                updateViews();
            }
        }
    }
}
