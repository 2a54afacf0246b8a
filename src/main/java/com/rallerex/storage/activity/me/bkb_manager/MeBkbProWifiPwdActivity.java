/*
 * Asks for a new hotspot password and returns it to the caller. The save button stays disabled
 * until the text is at least 8 characters long. Saving returns result code 1 with the password
 * under apPwdExtraKey; the back button finishes with no result set.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;

public class MeBkbProWifiPwdActivity extends BaseActivity implements View.OnClickListener {


    private EditText pwdEdit;
    TextView saveButton;
    String pwdText = "";
    /**
     * MeBkbProNetConfigActivity reads the password under this key in onActivityResult.
     */
    public static String apPwdExtraKey = "apPwd";

    public MeBkbProWifiPwdActivity() {
    }

    private void initViews() {
        this.saveButton = this.findViewById(R.id.tv_save);
        this.pwdEdit = this.findViewById(R.id.ed_wifi_pwd);
        this.saveButton.setEnabled(false);
        this.saveButton.setOnClickListener(this);
        this.findViewById(R.id.ib_back).setOnClickListener((v) -> {
            this.finish();
        });
        this.pwdEdit.addTextChangedListener(new PwdTextWatcher(this));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_save) {
            Intent apPassword = new Intent();
            apPassword.putExtra(apPwdExtraKey, this.pwdText);
            // MeBkbProNetConfigActivity checks for code 1 before applying the password; leaving by
            // the back button returns RESULT_CANCELED, so nothing is applied.
            this.setResult(1, apPassword);
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wifi_hot_config_layout);
        this.initViews();
    }



    /** The typed password; save takes one of 8 characters or more, as a Wi-Fi key needs. */
    static final class PwdTextWatcher implements TextWatcher {
        private final MeBkbProWifiPwdActivity screen;

        PwdTextWatcher(MeBkbProWifiPwdActivity screen) {
            this.screen = screen;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            screen.pwdText = s.toString();
            screen.saveButton.setEnabled(screen.pwdText.length() >= 8);
        }
    }
}
