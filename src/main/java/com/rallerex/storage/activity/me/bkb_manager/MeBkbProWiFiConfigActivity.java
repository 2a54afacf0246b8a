package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.WifiConfigFragment2;

/**
 * Hosts WifiConfigFragment2 as the whole screen; closeActivity lets other code finish this screen.
 */
public class MeBkbProWiFiConfigActivity extends BaseActivity {

    private FrameLayout fragmentContainer;
    private WifiConfigFragment2 wifiConfigFragment ;

    private void showConfigFragment(){
        // The fragment is marked not embedded before it is added to fragment_container.
        this.wifiConfigFragment.setEmbedded(false);
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.a(R.id.fragment_container, this.wifiConfigFragment);
        fragmentTransaction.a();
    }
    private void initFragment(){
        this.fragmentContainer = (FrameLayout)this.findViewById(R.id.fragment_container);
        this.wifiConfigFragment = WifiConfigFragment2.newInstance();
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
