/*
 * Collects a hotspot name and password typed by the user and passes them on to start the box in
 * access point mode. Tapping confirm refuses an empty name with a toast, while an empty password
 * first asks through a dialog whose go-on button continues anyway. Continuing stores the name, the
 * password as security and the "AP_start" parameter in a fresh WifiProBean, then opens
 * BridgeProModeEstablishActivity with it.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeProModeEstablishActivity;
import com.rallerex.storage.bean.WifiProBean;
import com.rallerex.storage.view.ConfirmDialog;
import com.rallerex.storage.view.ConfirmDialog.OnConfirmListener;

public class MeBkbProAPOpenWiFiConfigActivity extends BaseActivity implements View.OnClickListener {

    private EditText ssidEdit;
    private TextView explainView;
    private TextView changeWifiView;
    private EditText passwordEdit;
    private WifiProBean wifiProBean;
    private String ssid;
    private String password;
    /**
     * Relies on onClick having just set wifiProBean, ssid and password; the password is also
     * passed on separately from the bean.
     */
    final void startApSetup() {
        wifiProBean.setSsid(ssid);
        wifiProBean.setSecurity(password);
        wifiProBean.setParameter("AP_start");
        startActivity(BridgeProModeEstablishActivity.newIntent(this, this.wifiProBean, null, this.password, false));
    }

    private void initViews() {
        ssidEdit = findViewById(R.id.tv_wifi_name);
        passwordEdit = findViewById(R.id.et_wifi_pwd);
        explainView = findViewById(R.id.tv_explain);
        changeWifiView = findViewById(R.id.tv_change_wifi);
        Button btnNext = findViewById(R.id.btn_next);
        // The shared layout's next button is relabelled as confirm, and its change-Wi-Fi link is
        // hidden.
        btnNext.setText(getString(R.string.global_confirm));
        ssidEdit.setHint(getString(R.string.pls_input_ssid_placeholder));
        explainView.setText(getString(R.string.me_network_settings_wlan_manual_config_tips));
        changeWifiView.setVisibility(View.GONE);
        btnNext.setOnClickListener(this);
    }

    private void showPwdWarning(String message) {
        ConfirmDialog dlg = new ConfirmDialog(this);
        dlg.getTitleView().setVisibility(View.GONE);
        dlg.getMessageView().setText(message);
        dlg.getConfirmButton().setText(getString(R.string.go_on));
        dlg.setOnConfirmListener(new ConfirmGoOnListener(this));
        dlg.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // A new bean is made on each tap, so nothing from an earlier attempt carries over.
            wifiProBean = new WifiProBean();
            ssid = ssidEdit.getText().toString();
            password = passwordEdit.getText().toString();
            // The text is not trimmed, so only a truly empty name is refused.
            if (ssid.isEmpty()) {
                Toast.makeText(this, getString(R.string.err_wlan_ssid_could_not_be_empty), Toast.LENGTH_LONG).show();
                return;
            }

            if (password.isEmpty()) {
                // The entered name is formatted into the warning text.
                showPwdWarning(String.format(getString(R.string.no_import_pwd_whether_config), ssid));
            } else {
                startApSetup();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_connect2_wifi_two);
        initViews();
    }

    /** Going on without a password. */
    static final class ConfirmGoOnListener implements OnConfirmListener {
        private final MeBkbProAPOpenWiFiConfigActivity screen;

        ConfirmGoOnListener(MeBkbProAPOpenWiFiConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onConfirm() {
            // Continues with the values that raised the warning, so the empty password is passed
            // on as it is.
            screen.startApSetup();
        }
    }
}
