/*
 * First registration step: it checks the typed phone number locally, then asks the server on a
 * background thread whether the account already exists. An OK decoded body opens the
 * verification-code screen for the number; otherwise the number-already-used dialog appears. HTTP
 * errors and IO failures go to ErrorHandler.handleErrorMessage instead.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegisteredActivity extends BaseActivity {
    EditText et_phone;
    Button btn_next;

    /**
     * Holds the last response body, which is read only right after it is set.
     */
    byte[] bytes;
    MediaType mediaType = MediaType.parse("application/octet-stream");

    /**
     * Always hides the loading indicator first. Code 0 means an invalid format and 1 means the
     * number is taken; any other code shows a dialog with only the confirm button.
     */
    private void showPhoneError(int errorType) {
        dismissLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(null);
        if (errorType == 0) {
            builder.setTitle(R.string.error_phone_number).setMessage(R.string.error_phone_invalid);
        } else if (errorType == 1) {
            builder.setTitle(R.string.error_phone_number).setMessage(R.string.error_phone_already_used);
        }
        builder.setPositiveButton(getString(R.string.global_confirm), null).show();
    }

    private void bindViews() {
        et_phone = findViewById(R.id.et);
        btn_next = findViewById(R.id.btn1);
        btn_next.setOnClickListener((v) -> submitPhone(et_phone.getText().toString()));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindViews();
    }


    public void submitPhone(String phoneNumber) {
        // Loading is shown before validation, so the invalid branch relies on showPhoneError to
        // hide it again.
        showLoading2();
        if (StringUtil.isPhoneNumber(phoneNumber)) {
            new Thread(() -> {
                RequestBody body = RequestBody.create(mediaType, ProtocolCodec.buildPhoneRequest(phoneNumber));
                Request req = new Request.Builder().url(ApiUrls.getAccountExistUrl())
                        .post(body).build();
                try {
                    // execute() blocks, which is why the call runs on its own thread and not on
                    // the main one.
                    Response response = HttpUtil.getClient().newCall(req).execute();
                    if (response.isSuccessful()) {
                        bytes = response.body().bytes();
                        // isOkResponse picks which runnable goes to the UI thread: OK continues to
                        // code verification, anything else shows the number-already-used dialog.
                        runOnUiThread(ProtocolCodec.isOkResponse(bytes) ? () -> {
                            dismissLoading();
                            startActivity(RegisterVerifyCodeActivity.createIntent(this, et_phone.getText().toString()));
                        } : () -> showPhoneError(1));
                    } else {
                        // Closed before the UI runnable runs; the runnable still reads the code
                        // and message from the Response object.
                        response.close();
                        runOnUiThread(() -> {
                            Log.d("devuser", "onSuccessful: " + response.message());
                            dismissLoading();
                            ErrorHandler.handleErrorMessage(RegisteredActivity.this,
                                    new ErrorHandler.ErrorMessage(new IOException("HTTP " + response.code() + " " + response.message())));
                        });
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    // This catch path runs on the worker thread, not through runOnUiThread.
                    dismissLoading();
                    ErrorHandler.handleErrorMessage(RegisteredActivity.this,
                            new ErrorHandler.ErrorMessage(e));
                }
            }).start();

        } else {
            showPhoneError(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back opens the welcome screen and closes this one, without the task-clearing flags that
        // the login screen uses.
        startActivity(new Intent(this,WelcomeActivity.class));
        finish();
    }
}
