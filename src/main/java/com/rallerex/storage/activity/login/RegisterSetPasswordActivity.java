/*
 * Lets a newly registered user set a password or skip it, then continues to box binding. The login
 * response and session id arrive as intent extras and must be read in onCreate before bindViews,
 * which shows and stores the account from that response straight away. Submitting sends the typed
 * text through BoxApi.updateDeviceName and opens the bind screen when the parsed header reports 0
 * used bytes. Skipping opens the bind screen directly.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ProtocolCodec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegisterSetPasswordActivity extends BaseActivity {
    EditText et_psw;
    Button btn_submit;
    Button not_setPsw;
    TextView tvAccount;
    /**
     * Read from the bean extra; bindViews dereferences it at once, so a missing extra throws
     * there.
     */
    private LoginRespBean loginResp;
    private String sessionId;

    private void bindViews() {
        tvAccount = findViewById(R.id.tv_account_name);
        btn_submit = findViewById(R.id.psw_submit);
        not_setPsw = findViewById(R.id.not_setPsw);
        et_psw = findViewById(R.id.et_psw);
        tvAccount.setText(loginResp.getAccount());
        AppPrefs.setAccountNumber(this, loginResp.getAccount());
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading2();
                BoxApi.updateDeviceName("", et_psw.getText().toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoading();
                        showToastMessage("修改失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissLoading();
                        // A null header produces neither a toast nor navigation. A used-bytes
                        // value of 0 is the success signal, and any other value shows the failure
                        // toast.
                        QuotaTable quotaTable = ProtocolCodec.parseResultHeader(response.body().bytes());
                        if (quotaTable != null) {
                            if (quotaTable.getUsedBytes() == 0) {
                                showToastMessage("修改成功");
                                Intent intent=createFsBoxBindIntent();
                                startActivity(intent);
                            } else {
                                showToastMessage("修改失败");
                            }
                        }
                    }
                });
            }
        });
        not_setPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=createFsBoxBindIntent();
                startActivity(intent);
            }
        });
    }

    @NonNull
    private Intent createFsBoxBindIntent() {
        // Forwards the session id, the login response and the account extra this screen received,
        // so the bind screen gets the same values from either button.
        Intent intent=new Intent(this,FSBoxBindActivity.class);
        intent.putExtra("session_id",sessionId)
                .putExtra("bean",loginResp)
                .putExtra("account",getIntent().getStringExtra("account"));
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_setpsw);
        // Extras are read before bindViews because bindViews uses loginResp immediately.
        if (getIntent() != null) {
            loginResp= (LoginRespBean) getIntent().getSerializableExtra("bean");
            sessionId = getIntent().getStringExtra("session_id");
        }
        bindViews();
    }

}
