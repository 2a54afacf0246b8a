/*
 * Shows the restore success layout and nothing else. The progress screen opens it once the device
 * leaves RESTORE with error code 0.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;

public class RestoreDeviceSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_device_success);
    }
}
