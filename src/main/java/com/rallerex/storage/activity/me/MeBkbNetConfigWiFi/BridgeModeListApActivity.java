/*
 * Sets the layout for this step and adds a new WifiScanFragment into the fragment_container view.
 * The activity has no other behavior of its own.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.os.Bundle;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.WifiScanFragment;

public class BridgeModeListApActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect2_wifi_three);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, WifiScanFragment.newInstance()).commit();
    }

}
