/*
 * Shows the screen for when the box cannot be found, with a single button that opens the
 * bridge-mode AP switching screen in its place.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.rallerex.storage.R;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeSwitchApActivity;

public class BridgeNotFoundBoxActivity extends BaseActivity {
    private Button restartButton;
    private void initRestartButton() {
        restartButton = findViewById(R.id.btn_restart);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BridgeNotFoundBoxActivity.this, BridgeModeSwitchApActivity.class);
                startActivity(intent);
                // Finishing right after starting the next screen takes this one off the back
                // stack, so pressing back from the AP switching screen does not return here.
                finish();
            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_not_found_box);
        // The button is wired only after setContentView, because findViewById needs the layout to
        // be inflated first.
        initRestartButton();
    }

}
