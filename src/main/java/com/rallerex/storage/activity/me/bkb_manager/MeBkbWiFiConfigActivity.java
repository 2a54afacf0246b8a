package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.WifiScanFragment;

/**
 * Lists the Wi-Fi networks the box sees. It runs outside the setup flow, so picking an open
 * network asks for confirmation before the box switches.
 */
public class MeBkbWiFiConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_wifi_config);
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        WifiScanFragment fragment = WifiScanFragment.newInstance();
        fragment.setFromSetup(false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment).commit();
    }
}
