/*
 * Offers three ways forward when no box was found: scan again, enter a serial number, or configure
 * Wi-Fi, each passing on the account extra. Rescan and serial entry start their screen in a new
 * task and clear the current one, so this screen does not stay behind. The Wi-Fi option keeps this
 * screen on the stack, and the back key is consumed, so back cannot leave it.
 */
package com.rallerex.storage.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.FSBoxSNInputActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeWhiteLightFreshActivity;

public class UpnpNoFoundBoxActivity extends BaseActivity {
    /** Opens this screen for the account, which its three options pass on. */
    public static Intent createIntent(Context context, String account) {
        Intent intent = new Intent(context, UpnpNoFoundBoxActivity.class);
        intent.putExtra("account", account);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_found_box);
        findViewById(R.id.tv_reScan).setOnClickListener((v) -> {
            Intent intent = new Intent(UpnpNoFoundBoxActivity.this,FSBoxFindAndBindActivity.class);
            // The account is read from the intent at click time, so it is null unless the screen
            // was opened through createIntent or with that extra.
            intent.putExtra("account", getIntent().getStringExtra("account"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        findViewById(R.id.tv_input_serial).setOnClickListener((v) -> {
            Intent intent = new Intent(UpnpNoFoundBoxActivity.this,FSBoxSNInputActivity.class);
            intent.putExtra("account", getIntent().getStringExtra("account"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        findViewById(R.id.tv_wifi_connect).setOnClickListener((v) -> {
            Intent intent = new Intent(UpnpNoFoundBoxActivity.this,BridgeModeWhiteLightFreshActivity.class);
            intent.putExtra("account", getIntent().getStringExtra("account"));
            startActivity(intent);
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
