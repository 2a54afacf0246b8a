/*
 * Shows one device's backup settings and live state, and lets the user toggle automatic image and
 * system backup or start a backup. The device comes in as a parcelable extra set by createIntent.
 * The two switches combine into one status code: bit 1 for system and bit 2 for image, giving 0 to
 * 3. That code is posted to the server and, on success, stored in the device and passed to
 * DeviceManager. The activity stays a DeviceManager listener from onCreate to onDestroy and
 * redraws whenever a matching device appears in an updated list.
 */
package com.rallerex.storage.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.HttpUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MeDevicesDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        DeviceManager.DeviceListListener {

    private TextView titleView;
    private TextView deviceNameView;
    private TextView statusView;
    private ImageView connectedView;
    private ImageView deviceIconView;

    private AppCompatButton startButton;

    private ImageButton backButton;

    private SwitchCompat autoBackupImageSwitch;
    private SwitchCompat autoBackupSystemSwitch;

    private ViewGroup iosLayout;

    /**
     * Read from the intent in initViews and replaced by the matching entry on each device-list
     * update; every view refresh and request reads it, so initViews must run before any of them.
     */
    private DeviceInfo deviceInfo;

    /**
     * The extra key here must match the one read in initViews, otherwise deviceInfo is null and
     * refreshViews fails on first use.
     */
    public static Intent createIntent(Context context, DeviceInfo device) {
        Intent intent = new Intent(context, MeDevicesDetailActivity.class);
        intent.putExtra("DEVICE_INFO", device);

        return intent;
    }

    /**
     * The system switch owns the low bit and the image switch the high bit of the status code; the
     * image bit is taken from that switch's current position. Example: turning system on while
     * image is checked gives 3, turning it off in the same case gives 2.
     */
    private void onSystemBackupChanged(boolean isAuto) {
        final int status;
        if (isAuto) {
            status = autoBackupImageSwitch.isChecked() ? 3 : 1;
        } else {
            status = autoBackupImageSwitch.isChecked() ? 2 : 0;
        }

        updateBackupStatus(status);
    }

    /**
     * Mirror of onSystemBackupChanged with the roles swapped: image on with system unchecked gives
     * 2, image off with system checked gives 1.
     */
    private void onImageBackupChanged(boolean isAuto) {
        final int status;
        if (isAuto) {
            status = autoBackupSystemSwitch.isChecked() ? 3 : 2;
        } else {
            status = autoBackupSystemSwitch.isChecked() ? 1 : 0;
        }

        updateBackupStatus(status);
    }

    /**
     * deviceInfo keeps its old status code unless the server reports success; a network failure
     * only shows a toast and hides the loading indicator.
     */
    private void updateBackupStatus(final int status) {
        showLoading2();

        String url = ApiUrls.getAddDeviceUrl();
        final FormBody requestBody = new FormBody.Builder().add("uuid", deviceInfo.getUuid())
                .add("status", String.valueOf(status)).build();
        Request request = new Request.Builder().post(requestBody).url(url).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                showToastMessage("修改自动备份异常");
                dismissLoading();
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                dismissLoading();
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    // The local copy is updated first, so the object handed to DeviceManager
                    // already carries the new code.
                    deviceInfo.setStatus(status);
                    DeviceManager.getInstance().updateDevice(deviceInfo);
                }
            }
        });
    }

    private void initViews() {
        ImageView iv_right = findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);

        titleView = findViewById(R.id.tv_title);
        deviceNameView = findViewById(R.id.tv_device_name);
        statusView = findViewById(R.id.tv_device_status);
        connectedView = findViewById(R.id.iv_connected);
        deviceIconView = findViewById(R.id.iv_device);
        startButton = findViewById(R.id.btn_start);
        autoBackupImageSwitch = findViewById(R.id.sw_auto_backup_image);
        autoBackupSystemSwitch = findViewById(R.id.sw_auto_backup_system);
        backButton = findViewById(R.id.ib_back);
        iosLayout = findViewById(R.id.layout_ios);
        deviceInfo = getIntent().getParcelableExtra("DEVICE_INFO");

        // Listeners are not attached yet at this point, so the first setChecked calls inside
        // refreshViews cannot post a status update.
        refreshViews();
    }

    private void refreshViews() {
        // Any state other than NONE counts as online and shows the connection icon.
        boolean isOnline = deviceInfo.getState() != DeviceInfo.State.NONE;
        // Decodes the status code into the two switches: 2 or 3 checks image, 1 or 3 checks
        // system. Listeners are attached only after setChecked, so restoring the state does not
        // itself send a request.
        autoBackupImageSwitch.setChecked(deviceInfo.getStatus() == 2 || deviceInfo.getStatus() == 3);
        autoBackupImageSwitch.setOnCheckedChangeListener(this);
        autoBackupSystemSwitch.setChecked(deviceInfo.getStatus() == 1 || deviceInfo.getStatus() == 3);
        autoBackupSystemSwitch.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        titleView.setText(deviceInfo.getName());
        deviceNameView.setText(deviceInfo.getName());
        connectedView.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        // Types below 2 get the iPhone icon and show the iOS section; every other type gets the
        // Android icon and hides it.
        deviceIconView.setImageResource(deviceInfo.getType() < 2 ? R.drawable.device_iphone : R.drawable.device_android);
        iosLayout.setVisibility(deviceInfo.getType() < 2 ? View.VISIBLE : View.GONE);

        StringBuilder statusBuilder = new StringBuilder();
        // The self label is added first when this phone's id equals the device uuid; any state
        // text is appended after it.
        String self = DeviceIdProvider.getDeviceId(this);
        if (self.equals(deviceInfo.getUuid())) {
            statusBuilder.append(getString(R.string.device_self));
        }

        // SYNCING adds a file count and BACKUP adds progress, both with the sync indicator; any
        // other state shows the USB icon and adds no text.
        if (deviceInfo.getState() == DeviceInfo.State.SYNCING) {
            statusBuilder.append(String.format(getString(R.string.device_backup_image_count), deviceInfo.getFiles()));
            connectedView.setImageResource(R.drawable.sync_indicator);
        } else if (deviceInfo.getState() == DeviceInfo.State.BACKUP){
            statusBuilder.append(String.format(getString(R.string.device_backup_system_progress), deviceInfo.getProgress()));
            connectedView.setImageResource(R.drawable.sync_indicator);
        } else {
            connectedView.setImageResource(R.drawable.status_usb);
        }

        String status = statusBuilder.toString();
        statusView.setText(status);
        // An empty string, such as for another device that is idle, hides the status line
        // entirely.
        statusView.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * On success only the local state becomes SYNCING; the views are not redrawn here.
     */
    private void startBackup() {
        showLoading2();
        String url = ApiUrls.getDeviceSyncUrl();

        final FormBody requestBody = new FormBody.Builder().add("uuid", deviceInfo.getUuid()).build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                showToastMessage("备份操作异常");
                dismissLoading();
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                dismissLoading();
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    deviceInfo.setState(DeviceInfo.State.SYNCING);
                }
            }
        });
    }

    /**
     * Sends no request; only a toast is shown.
     */
    private void stopBackup() {
        showToastMessage("缺少API，暂时不能取消。。");
    }

    @Override
    public void onDevicesChanged(List<DeviceInfo> devices) {
        for (DeviceInfo device : devices) {
            if (device.equals(deviceInfo)) {
                deviceInfo = device;

                // Detached before refreshViews calls setChecked, otherwise the new values would
                // fire onCheckedChanged and post the same status back to the server; refreshViews
                // attaches them again.
                autoBackupImageSwitch.setOnCheckedChangeListener(null);
                autoBackupSystemSwitch.setOnCheckedChangeListener(null);
                refreshViews();
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch's method reads the other switch, so isChecked supplies the toggled bit.
        if (buttonView == autoBackupImageSwitch) {
            onImageBackupChanged(isChecked);
        } else if (buttonView == autoBackupSystemSwitch) {
            onSystemBackupChanged(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // The button's label serves as the toggle state: the start label starts a backup and
        // switches to the stop label, and any other label stops and switches back. The label
        // changes at once, before any response arrives.
        if (v == startButton) {
            String title = startButton.getText().toString();
            if (title.equals(getString(R.string.activity_start_backup))) {
                startBackup();
                startButton.setText(R.string.activity_stop_backup);
            } else {
                stopBackup();
                startButton.setText(R.string.activity_start_backup);
            }
        } else if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_device_manage_detail);
        initViews();

        // Registered after initViews so an update cannot arrive before the views and deviceInfo
        // exist.
        DeviceManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.getInstance().removeListener(this);
    }
}
