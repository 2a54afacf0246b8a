package com.rallerex.storage.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.fragment.SerialInputFragment;
import com.rallerex.storage.util.AppPrefs;

/**
 * 手动输入盒子序列号，然后按序列号查找并绑定
 */
public class FSBoxSNInputActivity extends BaseActivity implements SerialInputFragment.SerialInputListener {
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsbox_sninput);
        account = getIntent().getStringExtra("account");
        showInputFragment();
    }

    private void showInputFragment() {
        SerialInputFragment inputFragment = new SerialInputFragment();
        inputFragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_input_container, inputFragment).commit();
    }

    @Override
    public void onSerialEntered(String serial) {
        //保存序列号
        AppPrefs.setSerial(this, serial);
        Intent intent = new Intent(this, FSBoxFindAndBindActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("serial", serial);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSwitchToCamera() {
        // No camera scanner in this version: the input stays the only way in.
        showInputFragment();
    }
}
