/*
 * Lets the user type a new phone number, confirm it in a dialog, send it to the server, and then
 * move on to a verification-code screen. onCreate binds the views before loadPhoneNumber, so the
 * prompt view already exists when it is filled with the current number from the launch intent. The
 * confirm button stays disabled until StringUtil.isPhoneNumber accepts the typed text. A click
 * opens the confirmation dialog, and only its positive button calls changePhone. When the code
 * screen returns RESULT_OK for request code 0, this screen finishes too, so the whole flow closes.
 */
package com.rallerex.storage.activity.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.StringUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ChangePhoneNumberActivity extends BaseActivity {

    private EditText phoneInput;
    private String phoneNumber;
    private TextView promptView;
    private TextView confirmButton;

    /**
     * The extra key "PHONE_NUMBER" must match the key loadPhoneNumber reads; the value is the
     * current number shown in the prompt, not the new one.
     */
    public static Intent createIntent(Context context, String phoneNumber){
        Intent intent = new Intent(context,ChangePhoneNumberActivity.class);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        return intent;
    }



    /**
     * The number is captured by the final parameter at click time, so the dialog message and the
     * request always show and send the same text.
     */
    private void showConfirmDialog(final String phoneNumber){
        new AlertDialog.Builder(ChangePhoneNumberActivity.this)
                .setTitle(R.string.me_account_confirm_phone)
                .setMessage(String.format(getString(R.string.me_bkp_will_send_sms_prompt),phoneNumber))
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is sent until the user presses confirm; the negative button only
                        // closes the dialog.
                        changePhone(phoneNumber);
                    }
                })
                .setNegativeButton(R.string.global_cancel,null)
                .show();
    }

    private void loadPhoneNumber() {
        phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        promptView.setText(String.format(getString(R.string.me_account_change_phone_prompt),phoneNumber));
    }

    private void changePhone(final String phoneNumber) {
        // The loading indicator is paired with a dismissLoading call in both callbacks, so every
        // outcome removes it.
        showLoading2();
        BoxApi.uploadBinary("change_phone", phoneNumber, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                // The IOException is turned into a localized message; the user stays on this
                // screen and can retry.
                showToastMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed without being read, which releases the connection; its
                // content is not inspected, so any response leads on to the verification screen.
                response.body().close();
                dismissLoading();
                openVerifyCodeScreen();
            }
        });
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.tv_right);
        promptView = findViewById(R.id.tv_prompt);
        phoneInput = findViewById(R.id.et_phone_number);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString();
                showConfirmDialog(phoneNumber);
            }
        });

        // The button starts disabled so that an empty field can't be submitted before the watcher
        // has checked any text.
        confirmButton.setEnabled(false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so the button always reflects the current text; for
                // example, deleting one digit from a valid number can disable it again.
                boolean match = StringUtil.isPhoneNumber(phoneInput.getText().toString());
                confirmButton.setEnabled(match);
            }
        });

    }

    private void openVerifyCodeScreen() {
        // This reads the input field again rather than the number passed to changePhone. Request
        // code 0 is the value onActivityResult checks.
        startActivityForResult(ChangePhoneSubmitVerifyCodeActivity.createIntent(this,phoneInput.getText().toString()),0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only success from the code screen closes this one; a cancel leaves the user here to try
        // another number.
        if(requestCode == 0 && resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        bindViews();
        loadPhoneNumber();
    }
}
