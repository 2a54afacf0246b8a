/*
 * Shows the box's serial number and firmware version, then refreshes the version from the network.
 * onCreate reads the cached BoxInfoBean from the object file store. initViews fills the serial
 * number from that object and the firmware text from the value saved in AppPrefs.
 * loadFirmwareVersion then fetches fresh details from the info URL. The callback saves the new
 * version to AppPrefs on the OkHttp thread and posts the text change to the UI thread, so the
 * screen shows the stored value first and the fetched one after.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.BoxInfoDetail;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class MeBkbDeviceInfoActivity extends BaseActivity {

    // views field
    private TextView firmwareText;

    /**
     * Cached box details read in onCreate; initViews reads them inside a try block, so a missing
     * or unusable object only leaves the serial number blank.
     */
    private BoxInfoBean boxInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_device_info);
        // Must run before initViews, which reads boxInfo.
        boxInfo = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
        initViews();
        loadFirmwareVersion();
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());

        try {
            ((TextView) findViewById(R.id.tv_serialNum)).setText(boxInfo.getSerial_num());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        firmwareText = findViewById(R.id.tv_firmware_version);
        // Starts with whatever an earlier fetch saved; loadFirmwareVersion may replace it moments
        // later.
        firmwareText.setText(AppPrefs.getFirmwareVersion(this));

    }

    public void loadFirmwareVersion() {
        Request request = new Request.Builder()
                .url(ApiUrls.getInfoUrl())
                .build();

        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                ThrowableExtension.printStackTrace(error);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 更新固件版本
                final BoxInfoDetail detail = BoxInfoDetail.getBoxInfoDetailWith(response.body().string());
                // If parsing gave a null detail, this call throws and the catch leaves the saved
                // version untouched.
                try {
                    AppPrefs.setFirmwareVersion(MeBkbDeviceInfoActivity.this, detail.getFirmware_version());
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the saved version when parsing produced null.
                        firmwareText.setText(detail == null ? AppPrefs.getFirmwareVersion(MeBkbDeviceInfoActivity.this) :
                                detail.getFirmware_version());
                    }
                });
            }
        });

    }
}
