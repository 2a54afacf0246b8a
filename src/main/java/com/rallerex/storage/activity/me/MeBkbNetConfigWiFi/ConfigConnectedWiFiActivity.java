/*
 * Shows the network settings of the Wi-Fi the box is currently joined to, taken from the
 * "WIRELESS_INFO" extra. Edit fields show IP, netmask, gateway and DNS for either static (segment
 * 0) or DHCP (segment 1). Each mode keeps its own ProtocolDetail, and a shared
 * ProtocolFieldWatcher writes edits into the slot for the selected segment. Switching segments
 * reloads the fields from the other slot. The disconnect link confirms in a dialog, then calls
 * BoxApi.initDefaultNetwork and closes with RESULT_OK on success.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.ProtocolDetail;
import com.rallerex.storage.bean.WirelessInformation;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.view.CustomActionBar;
import com.rallerex.storage.view.SegmentControlView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ConfigConnectedWiFiActivity extends BaseActivity {

    private CustomActionBar actionBar;
    private TextView disconnectText;
    private EditText ipEdit;
    private EditText netMaskEdit;
    private EditText dnsEdit;
    private EditText gatewayEdit;
    private WirelessInformation.InfoBean wifiInfo;
    private SegmentControlView segmentControl;
    /**
     * One slot per segment index, so values typed under one mode survive switching to the other
     * and back.
     */
    private ProtocolDetail[] protocolDetails = new ProtocolDetail[] {new ProtocolDetail(), new ProtocolDetail()};

    private void initViews() {
        // The extra is used below without a null check, so callers must always supply it.
        wifiInfo = getIntent().getParcelableExtra("WIRELESS_INFO");

        actionBar = findViewById(R.id.action_bar);
        actionBar.setRightTextViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        actionBar.setTitle(wifiInfo.getSsid());
        disconnectText = findViewById(R.id.tv_disconnect);

        ipEdit = findViewById(R.id.et_ip);
        netMaskEdit = findViewById(R.id.et_net_mask);
        gatewayEdit = findViewById(R.id.et_gateway);
        dnsEdit = findViewById(R.id.et_dns);
        segmentControl = findViewById(R.id.sc);

        ipEdit.setText(wifiInfo.getIp_address());
        netMaskEdit.setText(wifiInfo.getNetmask());
        gatewayEdit.setText(wifiInfo.getGateway());
        dnsEdit.setText(wifiInfo.getDns());

        // 0: 静态配置, 1: DHCP
        boolean isStatic = wifiInfo.getProto().equals("static");
        // Any proto other than "static" selects DHCP (index 1).
        segmentControl.setSelectedIndex(isStatic ? 0 : 1);

        // Only the slot for the box's current mode is seeded. For example, with proto "static",
        // slot 0 gets the box values and slot 1 keeps whatever a new ProtocolDetail holds until
        // the user edits it.
        ProtocolDetail curDetail = protocolDetails[segmentControl.getSelectedIndex()];
        curDetail.setIpAddress(wifiInfo.getIp_address());
        curDetail.setNetMask(wifiInfo.getNetmask());
        curDetail.setGateway(wifiInfo.getGateway());
        curDetail.setDns(wifiInfo.getDns());

        // Each field gets one watcher instance, kept in a variable so the same object can be
        // detached and re-attached on segment changes.
        TextWatcher ipWatcher = new ProtocolFieldWatcher(ipEdit);
        TextWatcher netMaskWatcher = new ProtocolFieldWatcher(netMaskEdit);
        TextWatcher gatewayWatcher = new ProtocolFieldWatcher(gatewayEdit);
        TextWatcher dnsWatcher = new ProtocolFieldWatcher(dnsEdit);

        segmentControl.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int selectedIndex) {
                // Watchers are detached while the fields are filled. Loading a slot's values then
                // does not pass through afterTextChanged and get stored into whichever slot
                // getSelectedIndex reports during the switch.
                ProtocolDetail nextDetail = protocolDetails[selectedIndex];
                String nextIp = nextDetail.getIpAddress();
                String nextNetMask = nextDetail.getNetMask();
                String nextGateway = nextDetail.getGateway();
                String nextDns = nextDetail.getDns();
                ipEdit.removeTextChangedListener(ipWatcher);
                netMaskEdit.removeTextChangedListener(netMaskWatcher);
                gatewayEdit.removeTextChangedListener(gatewayWatcher);
                dnsEdit.removeTextChangedListener(dnsWatcher);

                ipEdit.setText(nextIp);
                netMaskEdit.setText(nextNetMask);
                gatewayEdit.setText(nextGateway);
                dnsEdit.setText(nextDns);

                ipEdit.addTextChangedListener(ipWatcher);
                netMaskEdit.addTextChangedListener(netMaskWatcher);
                gatewayEdit.addTextChangedListener(gatewayWatcher);
                dnsEdit.addTextChangedListener(dnsWatcher);
            }
        });
        // Attached only after the initial setText calls; the starting slot was already seeded
        // directly above.
        ipEdit.addTextChangedListener(ipWatcher);
        netMaskEdit.addTextChangedListener(netMaskWatcher);
        gatewayEdit.addTextChangedListener(gatewayWatcher);
        dnsEdit.addTextChangedListener(dnsWatcher);

        disconnectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDisconnectDialog();
            }
        });
    }

    private void showDisconnectDialog() {
        // Only the positive button disconnects; cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("此操作将断开贝壳宝和路由器的无线连接，确定吗？")
                .setTitle("断开连接")
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        disconnectWifi();
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .show();
    }

    /**
     * A response the box reports as successful closes the screen with RESULT_OK; an error leaves it
     * open.
     * A network failure only logs, and the screen stays open.
     */
    private void disconnectWifi() {
        BoxApi.initDefaultNetwork(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d("",  "onResponse: " );
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The edited field values play no part in this request. Only the outcome reported
                // by FSResponse decides whether the screen closes.
                if (FSResponse.wrap(response).isSuccessfully()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_wifi);

        initViews();
    }

    /**
     * Figures out which field it serves by comparing its stored EditText by reference. It then
     * writes the new text into the ProtocolDetail of the selected segment.
     */
    private class ProtocolFieldWatcher implements TextWatcher {


        private EditText editText;

        public ProtocolFieldWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            ProtocolDetail curDetail = protocolDetails[segmentControl.getSelectedIndex()];
            if (this.editText == ipEdit) {
                curDetail.setIpAddress(text);
            } else if (this.editText == dnsEdit) {
                curDetail.setDns(text);
            } else if (this.editText == gatewayEdit) {
                curDetail.setGateway(text);
            } else if (this.editText == netMaskEdit) {
                curDetail.setNetMask(text);
            }
        }
    }

}
