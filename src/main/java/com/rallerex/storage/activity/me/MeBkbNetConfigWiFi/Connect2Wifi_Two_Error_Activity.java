/*
 * A second agreement-gated step in the Wi-Fi setup flow. Next stays dimmed and unclickable until
 * the check box is ticked, and the expand row toggles that box. Next opens
 * BridgeModeSwitchApActivity with the "account" extra, and the back button finishes this screen.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;

public class Connect2Wifi_Two_Error_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox agreeCheckBox;
    private Button nextButton;
    private LinearLayout expandLayout;

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener((view) -> finish());

        agreeCheckBox = findViewById(R.id.cb);
        nextButton = findViewById(R.id.btn);
        nextButton.setOnClickListener(this);
        // Starts disabled. onCheckedChanged restores full alpha and clickability only while the
        // box is ticked.
        nextButton.setClickable(false);
        nextButton.setAlpha(0.5f);

        expandLayout = findViewById(R.id.layout_expand);
        expandLayout.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        nextButton.setAlpha(isChecked ? 1f : 0.5f);
        nextButton.setClickable(isChecked);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_expand:
                // setChecked triggers onCheckedChanged, so the row tap also updates the Next
                // button.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                break;
            case R.id.btn:
                Intent intent = new Intent(Connect2Wifi_Two_Error_Activity.this, BridgeModeSwitchApActivity.class);
                // The account is forwarded so BridgeModeSwitchApActivity can hand it on to
                // BridgeModeListApActivity after fetching the serial.
                intent.putExtra("account", getIntent().getStringExtra("account"));
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect2_wifi_two_error);

        initViews();
    }

}
