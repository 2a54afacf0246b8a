/*
 * Shows an about screen with a back button that finishes the activity and a fixed version label.
 */
package com.rallerex.storage.activity.me.MeSetting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.rallerex.storage.R;

public class MeAboutBkbActivity extends AppCompatActivity {

    private TextView versionText;

    private void initView() {
        findViewById(R.id.ib_back).setOnClickListener((v) -> finish());
        versionText = findViewById(R.id.tv_app_version);
        // The version text is a literal here, not read from the package.
        versionText.setText("1.0.53");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_about_bkb);
        initView();
    }
}
