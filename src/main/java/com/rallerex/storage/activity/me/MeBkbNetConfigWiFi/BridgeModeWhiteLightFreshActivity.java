/*
 * An agreement-gated step in the Wi-Fi setup flow. The Next button stays dimmed and unclickable
 * until the check box is ticked, and tapping the expand row toggles that box. Next opens
 * BridgeModeSwitchApActivity. The tv_wifi_select link opens Connect2Wifi_Two_Error_Activity with
 * the "account" extra. Back navigation is replaced by a route chosen from the "TAG" extra.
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
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.UpnpNoFoundBoxActivity;

public class BridgeModeWhiteLightFreshActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox agreeCheckBox;
    private Button nextButton;
    private LinearLayout expandLayout;

    private void initViews() {
        agreeCheckBox = findViewById(R.id.cb);
        nextButton = findViewById(R.id.btn);
        nextButton.setOnClickListener(this);
        // Starts disabled. The 0.5 alpha and the clickable flag are kept in step by
        // onCheckedChanged.
        nextButton.setClickable(false);
        nextButton.setAlpha(0.5f);

        expandLayout = findViewById(R.id.layout_expand);
        expandLayout.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(this);

        findViewById(R.id.tv_wifi_select).setOnClickListener(view ->{

                    Intent intent = new Intent(this, Connect2Wifi_Two_Error_Activity.class);
                    intent.putExtra("account", getIntent().getStringExtra("account"));
                    startActivity(intent);
                }
        );
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so back starts another screen instead of finishing
        // this one. A TAG of "BIND" goes to FSBoxBindActivity; any other value, or none, goes to
        // UpnpNoFoundBoxActivity.
        String intent_tag = getIntent().getStringExtra("TAG");
        if(intent_tag != null && intent_tag.equals("BIND"))
        {
            Intent intent = new Intent(BridgeModeWhiteLightFreshActivity.this, FSBoxBindActivity.class);
            intent.putExtra("account", getIntent().getStringExtra("account"));
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(BridgeModeWhiteLightFreshActivity.this, UpnpNoFoundBoxActivity.class);
            intent.putExtra("account", getIntent().getStringExtra("account"));
            startActivity(intent);
        }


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
                // setChecked fires onCheckedChanged, so tapping the row also enables or disables
                // the Next button.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                break;
            case R.id.btn:
                // Starts the switch screen with no extras attached.
                Intent intent = new Intent(BridgeModeWhiteLightFreshActivity.this, BridgeModeSwitchApActivity.class);
                startActivity(intent);

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect2_wifi_two);

        initViews();
    }

}
