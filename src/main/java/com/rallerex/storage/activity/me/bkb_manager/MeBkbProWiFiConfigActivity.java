/*
 * One-screen wrapper: onCreate sets the layout and adds a fresh WifiScanFragment, flagged as not
 * opened from setup, into fragment_container.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.widget.FrameLayout;

import android.support.v4.app.FragmentTransaction;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.WifiScanFragment;

/**
 * Hosts WifiScanFragment as the whole screen; closeActivity lets other code finish this screen.
 */
public class MeBkbProWiFiConfigActivity extends BaseActivity {

    private FrameLayout fragmentContainer;
    private WifiScanFragment wifiConfigFragment ;

    private void showConfigFragment(){
        // The flag is set on the fragment before the transaction adds it.
        this.wifiConfigFragment.setFromSetup(false);
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, this.wifiConfigFragment);
        fragmentTransaction.commit();
    }
    private void initFragment(){
        this.fragmentContainer = this.findViewById(R.id.fragment_container);
        this.wifiConfigFragment = WifiScanFragment.newInstance();
        this.showConfigFragment();
    }

    public void closeActivity(){
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pro_wifi_config);
        this.initFragment();
    }


}
