/*
 * Asks for the Wi-Fi password of a network picked earlier and starts BridgeModeEstablishActivity
 * with it. The network, protocol detail and boot-mode flag arrive as intent extras and are
 * forwarded unchanged, together with the typed text.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ProtocolDetail;
import com.rallerex.storage.bean.ResultsBean;

public class BridgeModeInputPwdActivity extends BaseActivity {

    private ResultsBean resultsBean;
    private ProtocolDetail protocolDetail;
    private boolean bootBridgeMode;

    private TextView nextButton;
    private EditText passwordEdit;
    /**
     * The extra keys must match those read in loadViews. This screen uses WIFI_RESULT_BEAN, while
     * the next screen's createIntent uses RESULT_BEAN.
     */
    public static Intent createIntent(Context packageContext, ResultsBean wifi, ProtocolDetail detail, boolean adhocBoot) {
        Intent intent = new Intent(packageContext, BridgeModeInputPwdActivity.class);
        intent.putExtra("WIFI_RESULT_BEAN", wifi);
        intent.putExtra("PROTO_DETAIL", detail);
        intent.putExtra("BOOT_BRIDGE_MODE", adhocBoot);
        return intent;
    }

    private void loadViews() {
        resultsBean = getIntent().getParcelableExtra("WIFI_RESULT_BEAN");
        // If the caller left out the flag, boot mode is assumed.
        bootBridgeMode = getIntent().getBooleanExtra("BOOT_BRIDGE_MODE", true);
        protocolDetail = getIntent().getParcelableExtra("PROTO_DETAIL");
        nextButton = findViewById(R.id.tv_right);
        passwordEdit = findViewById(R.id.et_password);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only for eight or more characters, so seven leaves it disabled.
                // This runs only after an edit, so the button's first state comes from the layout.
                nextButton.setEnabled(s.length() >= 8);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed password travels as a plain string extra. This screen is not finished,
                // so it stays behind the next one.
                Intent intent = BridgeModeEstablishActivity.createIntent(BridgeModeInputPwdActivity.this,
                        resultsBean, protocolDetail, passwordEdit.getText().toString(), bootBridgeMode);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_wifi_password);
        loadViews();
    }
}
