/*
 * Shows the account, phone, password status and email from the locally cached user record, and
 * opens an editing screen for each row. refreshUserInfo is the single place that reads the record
 * under "INFORESPBEAN" and fills the four labels. It runs at creation, after ChangeEmailActivity
 * returns RESULT_OK, and on the UI thread after each BoxApi.getUserInfo response. Responses are
 * not parsed here; the labels are always refilled from the file.
 */
package com.rallerex.storage.activity.me.MeSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.ChangePhoneNumberActivity;
import com.rallerex.storage.activity.me.MeBkbSetPswActivity;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ObjectFileStore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MeAccountAndSecureActivity extends BaseActivity{

    /**
     * Holds the last record read from the file; each refresh replaces it.
     */
    private UserInfoRespBean userInfo;
    private TextView accountText;
    private TextView phoneText;
    private TextView passwordText;
    private TextView emailText;

    private void initView() {
        accountText = findViewById(R.id.tv_bkb_account);
        phoneText = findViewById(R.id.tv_phone);
        passwordText = findViewById(R.id.tv_login_psw);
        emailText = findViewById(R.id.tv_email);
        // 设置点击事件
        findViewById(R.id.rl_bkb_account).setOnClickListener((v) -> {
            Intent intent = new Intent(MeAccountAndSecureActivity.this,MeBkbAccountActivity.class);
            startActivity(intent);
        });
        findViewById(R.id.rl_set_bkb_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeAccountAndSecureActivity.this,MeBkbSetPswActivity.class);
                startActivity(intent);
            }
        });
        // 设置更换手机号码点击事件
        findViewById(R.id.rl_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the phone text as currently shown, which is empty if no record was ever
                // loaded.
                Intent intent = ChangePhoneNumberActivity.createIntent(MeAccountAndSecureActivity.this, phoneText.getText().toString());
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 matches the check in onActivityResult.
                Intent intent = ChangeEmailActivity.createIntent(MeAccountAndSecureActivity.this, emailText.getText().toString());
                startActivityForResult(intent, 0);
            }
        });
    }

    private void refreshUserInfo() {
        userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
        // With no cached record the labels keep whatever text they already had.
        if (userInfo != null) {
            accountText.setText(userInfo.getAccount());
            phoneText.setText(userInfo.getPhone());
            // When isInit_Password is true the "has set" string is shown, otherwise "unset".
            passwordText.setText(getString(
                    userInfo.isInit_Password() ? R.string.me_account_password_has_set : R.string.me_account_password_unset));
            emailText.setText(userInfo.getEmail());
        }
    }

    private void loadUserInfo() {
        BoxApi.getUserInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                // This value is replaced by the refreshUserInfo it schedules, which reads the file
                // again.
                userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
                // OkHttp calls back on a background thread, so label updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserInfo();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the email screen is started for a result; a cancelled edit leaves the labels as
        // they are.
        if(resultCode == Activity.RESULT_OK && requestCode == 0) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_count_and_safe);
        initView();
        // Cached values are shown at once, then a server request follows.
        refreshUserInfo();
        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so opening the
        // screen sends two getUserInfo requests. A failure leaves the cached values showing.
        BoxApi.getUserInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserInfo();
                    }
                });
            }
        });
    }
}
