/*
 * Collects how the box should join a Wi-Fi network chosen earlier, passed as a ResultsBean in
 * "RESULT_BEAN". The segment control picks manual settings (index 0) or DHCP (index 1) and hides
 * the manual fields for DHCP. Text watchers mirror each edit field into a string field. On submit,
 * a ProtocolDetail is built only for manual mode. The next screen is password entry when the
 * network uses encryption, otherwise connection setup.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ProtocolDetail;
import com.rallerex.storage.bean.ResultsBean;
import com.rallerex.storage.view.CustomActionBar;
import com.rallerex.storage.view.SegmentControlView;

public class ConfigWiFiActivity extends BaseActivity {

    private CustomActionBar actionBar;
    private TextView submitText;
    private ResultsBean resultBean;
    private EditText ipEdit;
    private EditText netMaskEdit;
    private EditText dnsEdit;
    private EditText gatewayEdit;
    private ViewGroup manualConfigLayout;
    private SegmentControlView segmentControl;
    /**
     * These four values are set only by the watchers below, so each stays null until the user
     * types in its field.
     */
    private String ipAddress;
    private String netMask;
    private String dns;
    private String gateway;

    private void initViews() {
        resultBean = getIntent().getParcelableExtra("RESULT_BEAN");
        actionBar = findViewById(R.id.action_bar);
        submitText = findViewById(R.id.tv_submit);
        ipEdit = findViewById(R.id.et_ip);
        netMaskEdit = findViewById(R.id.et_net_mask);
        gatewayEdit = findViewById(R.id.et_gateway);
        dnsEdit = findViewById(R.id.et_dns);
        segmentControl = findViewById(R.id.sc);
        manualConfigLayout = findViewById(R.id.layout_config);

        segmentControl.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int selectedIndex) {
                // Hiding the manual layout for DHCP keeps the typed values. submitConfig ignores
                // them in that mode.
                manualConfigLayout.setVisibility(selectedIndex == 1 ? View.GONE : View.VISIBLE);
            }
        });

        // Each watcher copies the field's full text into its matching string field after every
        // change.
        ipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ipAddress = editable.toString();
            }
        });
        netMaskEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                netMask = editable.toString();
            }
        });
        gatewayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                gateway = editable.toString();
            }
        });
        dnsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                dns = editable.toString();
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitConfig();
            }
        });
    }

    private void submitConfig() {
        // A null detail is what the next screens receive for DHCP.
        ProtocolDetail protocolDetail = null;
        // In manual mode, untouched fields pass through as null. For example, entering only an IP
        // yields a detail with null netmask, gateway and DNS.
        if (segmentControl.getSelectedIndex() == 0) {
            protocolDetail = new ProtocolDetail();
            protocolDetail.setDns(dns);
            protocolDetail.setGateway(gateway);
            protocolDetail.setIpAddress(ipAddress);
            protocolDetail.setNetMask(netMask);
        }
        // resultBean and its encryption info are used without checks, so the "RESULT_BEAN" extra
        // must be present.
        boolean encryptionEnabled = resultBean.getEncryption().isEnabled();
        // Encrypted networks go to BridgeModeInputPwdActivity first; open networks go straight to
        // BridgeModeEstablishActivity.
        Intent intent = encryptionEnabled ? BridgeModeInputPwdActivity.createIntent(this, resultBean, protocolDetail, false) : BridgeModeEstablishActivity.createIntent(this, resultBean, protocolDetail, null, false);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_wifi);

        initViews();
    }

}
