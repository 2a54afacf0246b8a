/*
 * Second step of the forgotten-password flow. The phone field is prefilled from the intent, the
 * user types a six-character code, and submit posts the number and code through
 * BoxApi.postStringData. The response is parsed with ProtocolCodec.parseResultHeader. Only a
 * non-null QuotaTable whose getUsedBytes is 0 opens ForgetPasswordSetNewActivity, with request
 * code 0. When that screen returns RESULT_OK, this screen passes RESULT_OK to its own caller and
 * finishes. The "not received" link opens a dialog whose resend button calls requestNewCode.
 */
package com.rallerex.storage.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.view.CustomDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ForgetPasswordFillVerifyCodeActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText codeInput;
    private Button submitButton;
    private TextView resendLink;

    /**
     * This mirrors the code field and is updated by the watcher. Submit sends this value, and it
     * stays null until the code field is first edited.
     */
    private String verifyCode;

    public static Intent createIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, ForgetPasswordFillVerifyCodeActivity.class);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        return intent;
    }

    private void bindViews() {
        Intent intent = getIntent();
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        submitButton = findViewById(R.id.btn_code_submit);
        resendLink = findViewById(R.id.tv_not_receive);
        phoneInput.setText(intent.getStringExtra("PHONE_NUMBER"));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // The button is enabled only at exactly 6 characters; for example, 5 or 7
                // characters disable it.
                submitButton.setEnabled(len == 6);
                verifyCode = s.toString();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading2();
                // The phone is read from the field at click time, so an edited number is what gets
                // sent along with verifyCode.
                BoxApi.postStringData(phoneInput.getText().toString(), verifyCode, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure only hides the loading indicator; no message is shown.
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissLoading();
                        // The whole body is consumed here. If the header can't be parsed (null) or
                        // usedBytes is non-zero, the user stays on this screen with no feedback.
                        QuotaTable quotaTable = ProtocolCodec.parseResultHeader(response.body().bytes());
                        if(quotaTable!=null){
                            // A usedBytes value of 0 is the only result treated as a verified
                            // code.
                            if(quotaTable.getUsedBytes()==0){
                                openSetNewPasswordScreen();
                            }
                        }
                    }
                });
            }
        });
        resendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and view are built on each click, so the listeners always dismiss
                // the dialog they belong to.
                final CustomDialog customDialog = new CustomDialog(ForgetPasswordFillVerifyCodeActivity.this);
                View view = LayoutInflater.from(ForgetPasswordFillVerifyCodeActivity.this).inflate(R.layout.layout_forget_password_dialog, null);
                TextView resend = view.findViewById(R.id.tv_resend);
                TextView cancel = view.findViewById(R.id.tv_cancel);
                resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        // The dialog is dismissed before the request starts, so only the loading
                        // indicator stays on screen.
                        requestNewCode();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                customDialog.setContentView(view);
                customDialog.show();
            }
        });
    }

    private void openSetNewPasswordScreen() {
        // The phone passed on is the field's current text, which the next screen posts with the
        // new password.
        startActivityForResult(ForgetPasswordSetNewActivity.createIntent(ForgetPasswordFillVerifyCodeActivity.this,phoneInput.getText().toString()),0);
    }

    private void requestNewCode() {
        showLoading2();
        // No phone number is sent. Both callbacks only dismiss the loading indicator and never
        // read the response.
        BoxApi.getServerStatus(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
            }

            @Override
            public void onResponse(Call call, Response response) {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the new-password screen's success so that whatever launched this screen can
        // also close the flow.
        if(requestCode == 0 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_fill_verify_code);
        bindViews();
    }
}
