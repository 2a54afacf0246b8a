/*
 * Tells the user which number received a code, takes the code they type, and submits the number
 * and code through BoxApi.uploadAccountFile. The number comes from the launch intent and is
 * captured once in bindViews. A result with err 0 sets RESULT_OK, which makes
 * ChangePhoneNumberActivity finish as well. Any other err value is shown as a localized
 * remote-server error, and the user stays on this screen.
 */
package com.rallerex.storage.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ProtocolCodec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ChangePhoneSubmitVerifyCodeActivity extends BaseActivity {

    public static Intent createIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, ChangePhoneSubmitVerifyCodeActivity.class);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        return intent;
    }
    private EditText codeInput;
    private Button submitButton;
    private TextView promptView;

    private void submitCode(final String phoneNumber) {
        // The code is read from the field when the button is clicked, so the latest edit is always
        // the one sent.
        BoxApi.uploadAccountFile(phoneNumber, codeInput.getText().toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToastMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as bytes and decoded by ProtocolCodec; only the err field
                // decides the outcome.
                ResultBean resultBean = ProtocolCodec.parseResultBean(response.body().bytes());
                if(resultBean.getErr() == 0){
                    // setResult must come before finish for RESULT_OK to reach the caller's
                    // onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                    showToast(R.string.global_modify_success);
                }else{
                    // The error code is cast to int for ErrorMessage and tagged REMOTE_SERVER, so
                    // it is localized as a server error rather than a network error.
                    showToastMessage(new ErrorHandler.ErrorMessage((int)resultBean.getErr(), ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString());
                }

            }
        });
    }

    private void bindViews() {
        // Declared final so the click listener can capture it; the same intent value is shown in
        // the prompt and later submitted.
        final String phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        codeInput = findViewById(R.id.et_code);
        submitButton = findViewById(R.id.btn_submit);
        promptView = findViewById(R.id.tv_prompt);
        promptView.setText(String.format(getString(R.string.me_account_already_send_verify_code),phoneNumber));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode(phoneNumber);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_phone_submit_verify_code);
        bindViews();
    }
}
