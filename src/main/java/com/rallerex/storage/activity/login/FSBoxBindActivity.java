/*
 * Offers three ways forward after login: quit to WelcomeActivity in a fresh task, start the
 * find-and-bind flow, or set up the box's Wi-Fi in bridge mode first. The last two pass on the
 * "account" extra this screen received. All three finish this screen, and the back key is
 * consumed, so leaving the screen happens only through these choices.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rallerex.storage.R;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeWhiteLightFreshActivity;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.view.LoadingDialog;

public class FSBoxBindActivity extends BaseActivity {
    /** Extras of the other version's Wi-Fi steps, telling where their back step came from. */
    public static final String EXTRA_BACK_TO_BIND = "backToBind";
    public static final String EXTRA_BACK_TO_NO_FOUND = "backToNoFound";
    private LoadingDialog loadingDialog;
    private LoginRespBean loginResp;
    private String account;

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        findViewById(R.id.tv_quit).setOnClickListener(v -> {
            Intent intent = new Intent(FSBoxBindActivity.this, WelcomeActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the whole back stack, leaving
            // WelcomeActivity as the only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });

        // 开始绑定
        findViewById(R.id.btn_start_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBindFlow();
            }
        });
        findViewById(R.id.tv_setup_wifi).setOnClickListener(v -> openWifiSetup());
    }

    private void openWifiSetup() {
        Intent intent = new Intent(FSBoxBindActivity.this, BridgeModeWhiteLightFreshActivity.class);
        intent.putExtra("account", account);
        // "TAG" set to "BIND" tells the Wi-Fi setup that it was opened from this bind screen.
        intent.putExtra("TAG", "BIND");
        startActivity(intent);
        finish();
    }

    private void openBindFlow() {
        Intent intent = new Intent(FSBoxBindActivity.this, FSBoxFindAndBindActivity.class);
        intent.putExtra("account", account);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsbox_bind);
        // The saved login reply is read from the object store under the key "LOGINRESPBEAN".
        loginResp = (LoginRespBean) ObjectFileStore.readFromFile("LOGINRESPBEAN");
        account = getIntent().getStringExtra("account");
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key before any default back handling, so pressing
            // back does nothing here.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
