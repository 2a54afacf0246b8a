/*
 * Collects the home Wi-Fi name and password for bridge-mode setup and forwards them to the
 * hotspot-switch screen. The SSID is re-read from the phone's connection on every resume, so it
 * refreshes after a trip to the system Wi-Fi settings. The "from" extra read in onCreate goes
 * forward with the credentials and also decides which screen back navigation reopens.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.R;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.UpnpNoFoundBoxActivity;
import com.rallerex.storage.util.WifiUtils;

public class BridgeModeFillInWifiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared with BridgeProModeSwitchApActivity, which reads the name and password back
     * under these same names.
     */
    public static String wifiNameKey = "wifiName";
    public static String wifiPwdKey = "wifiPwd";

    private TextView changeWifiView;
    private Button nextButton;
    private String savedWifiName;
    private EditText wifiNameView;
    private EditText wifiPwdView;
    private String TAG = "BridgeModeFillInWifiActivity_:";

    private String fromPage = "";


    /**
     * Both back targets get the "account" extra this screen received, plus a flag telling them
     * they were reached by going back.
     */
    private void goToBindBox() {
        Intent intent = new Intent(this, FSBoxBindActivity.class);
        intent.putExtra("account", this.getIntent().getStringExtra("account"));
        intent.putExtra(FSBoxBindActivity.EXTRA_BACK_TO_BIND, true);
        startActivity(intent);
    }

    private void goToNoFoundBox() {
        Intent intent = new Intent(this, UpnpNoFoundBoxActivity.class);
        intent.putExtra("account", this.getIntent().getStringExtra("account"));
        intent.putExtra(FSBoxBindActivity.EXTRA_BACK_TO_NO_FOUND, true);
        startActivity(intent);
    }

    private void loadWifiName() {
        this.savedWifiName = WifiUtils.getCurrentSsid(this);
        // A null SSID (no Wi-Fi) becomes an empty field, which makes the next button show the
        // connect-Wi-Fi toast unless the user types a name.
        wifiNameView.setText(savedWifiName == null ? "" : savedWifiName);
    }

    private void initViews() {
        wifiNameView = findViewById(R.id.tv_wifi_name);
        wifiPwdView = findViewById(R.id.et_wifi_pwd);
        changeWifiView = findViewById(R.id.tv_change_wifi);
        nextButton = findViewById(R.id.btn_next);
        changeWifiView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // setFlags replaces every existing paint flag, so ANTI_ALIAS is set again alongside the
        // underline that makes the text read as a link.
        changeWifiView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only an exact "UpnpNoFoundBoxActivity" origin returns to the no-found screen; null or
        // any other value falls back to the bind screen. super runs first, so this screen is
        // already finishing when the target starts.
        if (fromPage != null && fromPage.equals("UpnpNoFoundBoxActivity")) {
            goToNoFoundBox();
        } else {
            goToBindBox();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_wifi:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_next:
                String wifiPwd = wifiPwdView.getText().toString();
                // Blocks only when both sources are empty: a null saved SSID with an empty field
                // shows the toast, and either one non-empty proceeds.
                if ((savedWifiName == null || savedWifiName.isEmpty()) && wifiNameView.getText().toString().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.please_connect_wifi), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent(this, BridgeProModeSwitchApActivity.class);
                    intent2.putExtra(wifiNameKey, savedWifiName);
                    intent2.putExtra(wifiPwdKey, wifiPwd);
                    intent2.putExtra("from",fromPage);
                    startActivity(intent2);
                    // Finished here, so the switch screen's back handling recreates this screen
                    // from a fresh intent.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans instead of resizing, so the keyboard does not squeeze the layout while the password
        // is typed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_pro_connect2_wifi_two);
        fromPage = getIntent().getStringExtra("from");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadWifiName();
    }
}
