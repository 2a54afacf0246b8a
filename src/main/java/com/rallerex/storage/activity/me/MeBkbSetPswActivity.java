/*
 * Changes the box login password and offers a path for a forgotten password. The confirm button
 * becomes active once both new-password fields have text. submitNewPassword checks the two entries
 * locally and only then posts a binary request holding the new and old passwords. The
 * forgot-password path confirms the cached phone number, checks server status, and opens the
 * verification-code screen; an OK result from that screen closes this one too. Server replies in
 * both paths are decoded by ProtocolCodec.parseResultHeader, where a used-bytes value of 0 means
 * success.
 */
package com.rallerex.storage.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 设置备份盒登录密码Activity
 */
public class MeBkbSetPswActivity extends BaseActivity {

    private EditText oldPswEdit, newPswEdit, newPswAgainEdit;
    private TextView accountView;
    private Button confirmButton;
    private UserInfoRespBean userInfo;
    /**
     * The media type is shared by the binary request bodies built with ProtocolCodec.
     */
    private MediaType mediaType = MediaType.parse("application/octet-stream");

    /**
     * error dialog
     */
    private void showErrorDialog(final String msg) {
        new AlertDialog.Builder(this)
                .setIcon(null)
                .setTitle(getString(R.string.global_error))
                .setMessage(msg)
                .setNegativeButton(getString(R.string.global_confirm), null)
                .show();
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        accountView = findViewById(R.id.tv_account);
        oldPswEdit = findViewById(R.id.et_old_psw);
        newPswEdit = findViewById(R.id.et_new_psw);
        newPswAgainEdit = findViewById(R.id.et_new_psw_again);
        confirmButton = findViewById(R.id.btn);
        confirmButton.setEnabled(false);
        // One watcher serves both new-password fields and checks both on every edit. The
        // old-password field is not watched, so it may be empty when the form is submitted.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (newPswEdit.getText().toString().length() == 0 || newPswAgainEdit.getText().toString().length() == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        };
        newPswEdit.addTextChangedListener(textWatcher);
        newPswAgainEdit.addTextChangedListener(textWatcher);

        confirmButton.setOnClickListener(v -> submitNewPassword());

        findViewById(R.id.tv_forget_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSendCodeDialog();
            }
        });
        // The catch covers a missing "INFORESPBEAN" cache, which leaves the account label unset.
        userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
        try {
            accountView.setText(userInfo.getAccount());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Returns without showing anything if there is no cached user info, because the message and
     * the next screen both need the phone number.
     */
    private void showSendCodeDialog() {
        final UserInfoRespBean info = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
        if (info == null) {
            return;
        }
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.me_account_send_code), info.getPhone()))
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showLoading2();
                        BoxApi.getServerStatus(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                dismissLoading();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                dismissLoading();
                                // A null header shows nothing at all. Otherwise a used-bytes value
                                // of 0 lets the flow go on, and any other value shows an error
                                // toast.
                                QuotaTable table = ProtocolCodec.parseResultHeader(response.body().bytes());
                                if (table != null) {
                                    if (table.getUsedBytes() == 0) {
                                        // Request code 0 is handled in onActivityResult.
                                        Intent intent = ForgetPasswordFillVerifyCodeActivity.createIntent(MeBkbSetPswActivity.this, info.getPhone());
                                        startActivityForResult(intent, 0);
                                    } else {
                                        String errMsg = table.getOwner(); // owner字段存放了错误描述
                                        showToastMessage(errMsg);
                                    }
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .show()
                .show();
    }

    /**
     * 提交新密码
     */
    private void submitNewPassword() {
        // getPasswordError returns the literal "succeed" when the two entries are valid, or
        // otherwise a message that is shown in the error dialog.
        String passwordError = StringUtil.getPasswordError(this, newPswEdit.getText().toString(),
                newPswAgainEdit.getText().toString());
        if (passwordError.equals("succeed")) {
            // The pair is built with the new password first and the old password second.
            RequestBody body = RequestBody.create(mediaType, ProtocolCodec.buildPairRequest(newPswEdit.getText().toString(), oldPswEdit.getText().toString()));
            HttpUtil.enqueue(new Request.Builder()
                            .url(ApiUrls.getRegisterPasswordUrl())
                            .post(body)
                            .build(),
                    new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            showToast(R.string.global_modify_failed);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            QuotaTable table = ProtocolCodec.parseResultHeader(response.body().bytes());
                            // Success needs a parsed header with a used-bytes value of 0. A null
                            // header or any nonzero value shows the failure toast.
                            if (table != null && table.getUsedBytes() == 0) {
                                showToast(R.string.global_modify_success);
                                finish();
                            } else {
                                showToast(R.string.global_modify_failed);
                            }
                        }
                    });
        } else {
            showErrorDialog(passwordError);
        }
    }

    /**
     * An OK result from the code-entry screen (request 0) closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_set_psw);
        initViews();
    }
}
