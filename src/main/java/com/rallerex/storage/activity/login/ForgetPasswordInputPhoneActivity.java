/*
 * Collects a phone number for password recovery and passes it to the code verification screen. The
 * submit button is enabled only while StringUtil.isPhoneNumber accepts the current text. A
 * RESULT_OK from the next screen is forwarded to this screen's caller, and this screen then
 * closes.
 */
package com.rallerex.storage.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.StringUtil;

public class ForgetPasswordInputPhoneActivity extends BaseActivity{
    private Button submitButton;
    private EditText phoneInput;

    private void initViews(){
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerifyCode();
            }
        });

        phoneInput = findViewById(R.id.et);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit, and the text colour follows the new enabled state:
                // primary when enabled, white when disabled.
                submitButton.setEnabled(StringUtil.isPhoneNumber(s.toString()));
                submitButton.setTextColor(getColorValue(submitButton.isEnabled() ?
                        R.color.colorPrimary : R.color.white));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    public void openVerifyCode() {
        Intent intent = ForgetPasswordVerifyCodeActivity.createIntent(
                ForgetPasswordInputPhoneActivity.this, phoneInput.getText().toString());
        // Request code 0 is matched in onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out, leaves this screen open for another try.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
