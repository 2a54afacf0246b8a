/*
 * Developer screen that shows the current box base URL, the download path and a version label. It
 * lets the user type a box IP, choose a download path, and mark the session as logged out. The IP
 * dialog writes a new base URL into the SsdpBoxManager singleton, which this screen shows back.
 * The path row opens the path picker with the current path.
 */
package com.rallerex.storage.activity.me;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.local.selectLocalPathForDownloadActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.LoginManager;
import com.rallerex.storage.util.SsdpBoxManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 开发者模式
 */
public class MeDeveloperActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionView, pathView, ipView;
    private RelativeLayout pathLayout;

    private void initViews() {
        ipView = findViewById(R.id.tv_ip);
        ipView.setText(SsdpBoxManager.getInstance().getBaseUrl());

        pathView = findViewById(R.id.tv_title);
        // The empty-string concatenation turns a null path into the text "null" rather than
        // failing.
        pathView.setText("" + AppPrefs.getDownloadPath(this));

        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        pathLayout = findViewById(R.id.me_setting_path);
        pathLayout.setOnClickListener(this);

        versionView = findViewById(R.id.tv_app_version);
        String version = "Version: 1.0.53";
        versionView.setText(version);

        findViewById(R.id.qrcode_test_layout).setOnClickListener(v -> {
            try {
                final EditText edittext = new EditText(MeDeveloperActivity.this);
                new AlertDialog.Builder(MeDeveloperActivity.this)
                        .setTitle("设置ip")
                        .setIcon(null)
                        .setView(edittext)
                        .setNegativeButton(getString(R.string.global_cancel), null)
                        .setPositiveButton(getString(R.string.global_confirm), (dialog, which) -> {
                            String baseUrl = "http://" + edittext.getText().toString() + ":" + SsdpBoxManager.getBoxPort();
                            SsdpBoxManager.getInstance().setBaseUrl(baseUrl);
                            if (ipView != null) {
                                // The label shows the value read back from the manager, not the
                                // typed text.
                                ipView.setText(SsdpBoxManager.getInstance().getBaseUrl());
                            }
                        }).show();
            } catch (ActivityNotFoundException anfe) {
                ThrowableExtension.printStackTrace(anfe);
            }

        });

        findViewById(R.id.rl_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the logged-in flag and sets the box token to "unknown" without leaving
                // this screen.
                LoginManager.getLoginManager().setLoggedIn(false);
                AppPrefs.setBoxToken(MeDeveloperActivity.this, "unknown");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_setting_path:
                // The picker starts without a result, and the path label is only set in initViews.
                // The label therefore shows the old path until this screen is created again.
                Intent intent = new Intent(this, selectLocalPathForDownloadActivity.class);
                intent.putExtra("path", AppPrefs.getDownloadPath(this));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_developer);
        initViews();
    }
}
