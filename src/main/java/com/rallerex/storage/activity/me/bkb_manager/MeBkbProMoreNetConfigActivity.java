package com.rallerex.storage.activity.me.bkb_manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.NetworkPortAdapter;
import com.rallerex.storage.bean.net.MoreNetworkPortBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.BoxManager;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.IpUtils;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.view.ConfirmDialog;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.ScrollListView;
import com.rallerex.storage.view.SegmentControlView;

import java.util.ArrayList;
import java.util.List;

public class MeBkbProMoreNetConfigActivity extends BaseActivity
        implements SegmentControlView.OnSegmentChangedListener, View.OnClickListener, AdapterView.OnItemClickListener, NetworkPortAdapter.OnPortSelectedListener {

    static String PROTO_STATIC = "0";
    static String PROTO_DHCP = "1";
    /**
     * Resolved once when the class loads, so the application instance must already be set by then,
     * and these texts keep the language in effect at that moment.
     */
    private static String wiredConnectedText = RalleRexApplication.instance.getString(R.string.network_wired_connected);
    private static String ununitedText = RalleRexApplication.instance.getString(R.string.ununited);
    TextView wifiPasswordText;
    NetworkPortAdapter portAdapter;
    MoreNetworkPortBean selectedPort;
    TextView ipTitleText;
    private LinearLayout wifiSettingLayout;
    private TextView settingTitleText;
    LoadingDialog loadingDialog;
    private EditText ipEdit;
    private EditText maskEdit;
    private EditText gatewayEdit;
    private EditText dnsEdit;
    String proto;
    private SegmentControlView segmentControl;
    TextView saveText;
    ProgressBar progressBar;
    SwitchCompat hotSwitch;
    TextView wifiHotNameText;
    private RelativeLayout hotLayout;
    String pendingValue;
    boolean apMode;
    String TAG = "MoNetConfigActivity_xx:";
    String ipValue = "";
    String dnsValue = "";
    String gatewayValue = "";
    String maskValue = "";
    private String apPassword = "";
    String extraText = "";
    private List<MoreNetworkPortBean> portList = new ArrayList<>();
    int selectedIndex = 0;
    Handler handler = new Handler(new NetConfigHandlerCallback(this));
    BoxManager.BoxPollListener networkCallback = new NetworkPollListener(this);

    final void clearInputFocus() {
        // The keyboard is hidden before focus is cleared from the four fields.
        hideKeyboard();
        ipEdit.clearFocus();
        maskEdit.clearFocus();
        gatewayEdit.clearFocus();
        dnsEdit.clearFocus();
    }

    final void updateTitle(List<MoreNetworkPortBean> ports) {
        settingTitleText.setText(getString(this.hasWifiPort(ports) ? R.string.wired_wireless_configuration : R.string.wired_configuration));
        // The Wi-Fi settings section is visible only when at least one listed port is Wi-Fi.
        wifiSettingLayout.setVisibility(this.hasWifiPort(ports) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSegmentClicked(int segmentIndex) {
        Intent intent;
        // In AP mode with Ethernet connected, the user gets a notice and no screen opens.
        if (apMode) {
            if (hasConnectedEthernet()) {
                // Passing false hides the cancel button, and the confirm action does nothing.
                this.showConfirmDialog(false, "", this.getResources().getString(R.string.hot_open_and_close_hot_again_config), () -> {
                });
                return;
            }
            intent = new Intent(this, MeBkbProAPOpenWiFiConfigActivity.class);
        } else {
            intent = new Intent(this, MeBkbProWiFiConfigActivity.class);
        }
        startActivity(intent);
    }

    final boolean hasConnectedWifi() {
        for (MoreNetworkPortBean port : portAdapter.getPorts()) {
            // A port counts only if it is Wi-Fi and its state is connected.
            if (port.getType().equals(MoreNetworkPortBean.WIFI_TYPE) && port.getState().equals(MoreNetworkPortBean.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    final void loadPortList() {
        ApiClient.queryPortList(new PortListCallback(this));
    }

    private void showConfirmDialog(boolean cancelOnly, String title, String content, ConfirmDialog.ConfirmAction action) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        // An empty title hides the title row entirely.
        dialog.getTitleView().setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        dialog.getTitleView().setText(title);
        dialog.getContentView().setText(content);
        // The cancel button is visible only when cancelOnly is true.
        dialog.getCancelView().setVisibility(cancelOnly ? View.VISIBLE : View.GONE);
        dialog.setOnConfirmListener(new ConfirmDialogListener(this, action));
        dialog.show();
    }

    private boolean isValidConfig(MoreNetworkPortBean port) {
        // Without a selected port there is nothing to compare against, so the config is rejected.
        if (port == null) return false;
        boolean ipDiff = !port.getIpaddress().equals(ipValue);
        boolean maskDiff = !port.getMask().equals(maskValue);
        boolean gatewayDiff = !port.getGateway().equals(gatewayValue);
        boolean dnsDiff = !port.getDns().equals(dnsValue);
        boolean protoDiff = !port.getProto().equals(proto);
        // An unchanged automatic configuration has nothing to save
        if (!protoDiff && !proto.equals(PROTO_STATIC)) {
            return false;
        }
        boolean valid = false;
        // Any change, including a protocol switch to DHCP, still needs a valid IP and mask.
        // Gateway and DNS may be left empty.
        if (ipDiff || maskDiff || gatewayDiff || dnsDiff || protoDiff) {
            if (IpUtils.isValidIp(ipValue) && IpUtils.isValidIp(maskValue) && (gatewayValue.isEmpty() || IpUtils.isValidIp(gatewayValue)) && (dnsValue.isEmpty() || IpUtils.isValidIp(dnsValue))) {
                valid = true;
            }
        }
        return valid;
    }

    private void setInputsEnabled(boolean enabled) {
        // Both flags are set so a disabled field neither takes focus nor reacts to taps.
        ipEdit.setClickable(enabled);
        ipEdit.setEnabled(enabled);
        maskEdit.setClickable(enabled);
        maskEdit.setEnabled(enabled);
        gatewayEdit.setClickable(enabled);
        gatewayEdit.setEnabled(enabled);
        dnsEdit.setClickable(enabled);
        dnsEdit.setEnabled(enabled);
    }

    final boolean hasConnectedPort() {
        for (MoreNetworkPortBean port : portAdapter.getPorts()) {
            if (port.getState().equals(MoreNetworkPortBean.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    private MoreNetworkPortBean findPortByProto(int proto) {
        // Returns the selected port only when its numeric protocol equals the given value. In
        // every other case, including no selection, it returns null.
        if (selectedPort == null) return null;
        return selectedPort.getIntProro() == proto ? selectedPort : null;
    }

    private boolean hasWifiPort(List<MoreNetworkPortBean> ports) {
        for (MoreNetworkPortBean port : ports) {
            if (port.getType().equals(MoreNetworkPortBean.WIFI_TYPE)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasConnectedEthernet() {
        for (MoreNetworkPortBean port : portAdapter.getPorts()) {
            // A port counts only if it is Ethernet and its state is connected.
            if (port.getType().equals(MoreNetworkPortBean.ETHERNET_TYPE) && port.getState().equals(MoreNetworkPortBean.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carries a password, and the intent is read without a null check. The
        // current AP mode is sent again so the new password takes effect.
        if (resultCode == 1) {
            apPassword = data.getStringExtra(MeBkbProWifiPwdActivity.apPwdExtraKey);
            // The password is masked in the log.
            LogUtil.debug(TAG + "apPwd:***");
            setApMode(apMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_pro_more_net_config);
        // Starts in static mode so proto is never null before a segment is chosen.
        proto = "0";
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops this screen's reference to the poll listener, which was built with this activity.
        networkCallback = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ports are queried again on every resume, so changes made on the Wi-Fi and password
        // screens show up on return.
        refreshPorts();
    }

    private void initViews() {
        loadingDialog = DialogFactory.createLoadingDialog(this);
        settingTitleText = (TextView) findViewById(R.id.tv_network_setting_title);
        ipTitleText = (TextView) findViewById(R.id.tv_ip_title);
        ListView lv_select_net = (ScrollListView) findViewById(R.id.slv_select_net);
        portAdapter = new NetworkPortAdapter(this, portList);
        portAdapter.setOnPortSelectedListener(this);
        lv_select_net.setAdapter(portAdapter);
        lv_select_net.setOnItemClickListener(this);
        ipEdit = (EditText) findViewById(R.id.et_ip);
        maskEdit = (EditText) findViewById(R.id.et_net_mask);
        gatewayEdit = (EditText) findViewById(R.id.et_gateway);
        dnsEdit = (EditText) findViewById(R.id.et_dns);
        segmentControl = (SegmentControlView) findViewById(R.id.sc);
        saveText = (TextView) findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_sw);
        hotSwitch = (SwitchCompat) findViewById(R.id.sw_wifi_hot);
        wifiHotNameText = (TextView) findViewById(R.id.tv_wifi_hot_name);
        hotLayout = (RelativeLayout) findViewById(R.id.rl_hot_layout);
        hotLayout.setOnClickListener(this);
        wifiPasswordText = (TextView) findViewById(R.id.tv_wifi_hot_password);
        wifiSettingLayout = (LinearLayout) findViewById(R.id.ll_wifi_hot_setting);
        hotSwitch.setOnCheckedChangeListener(new HotSwitchChangeListener(this));
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        segmentControl.setOnSegmentChangedListener(this);
        ipEdit.addTextChangedListener(new IpTextWatcher(this));
        maskEdit.addTextChangedListener(new MaskTextWatcher(this));
        gatewayEdit.addTextChangedListener(new GatewayTextWatcher(this));
        dnsEdit.addTextChangedListener(new DnsTextWatcher(this));
    }

    final void refreshPorts() {
        // The loading dialog is shown before the query is sent.
        loadingDialog.show();
        ApiClient.queryNetworkPorts(new NetworkPortsCallback(this));
    }

    @Override
    public void onSegmentChanged(int segmentIndex) {
        LogUtil.debug(TAG + " onSegmentChanged:" + segmentIndex);
        boolean enableInputs;
        // Index 0 means static and any other index means DHCP. The fields are editable only for
        // static.
        if (segmentIndex == 0) {
            proto = PROTO_STATIC;
            enableInputs = true;
        } else {
            proto = PROTO_DHCP;
            enableInputs = false;
        }
        setInputsEnabled(enableInputs);
        // The stored values are shown only when the selected port already uses the chosen
        // protocol. Otherwise all four fields are cleared. This relies on segment index 0/1
        // matching the protocol values "0"/"1".
        MoreNetworkPortBean port = findPortByProto(segmentIndex);
        fillFields(port);
    }

    private void saveNetworkConfig(String interfaceName, String proto, String ipaddress, String gateway, String isdns, String dns) {
        loadingDialog.show();
        ApiClient.setNetworkConfig(interfaceName, proto, ipaddress, gateway, isdns, dns, new SaveConfigCallback(this));
    }

    private void setApMode(boolean enable) {
        loadingDialog.show();
        ApiClient.setApMode(enable, apPassword, new ApModeCallback(this, enable));
    }

    private void saveSettings() {
        if (selectedPort == null) return;
        String interfaceName = selectedPort.getName();
        // DHCP is sent as "1" and everything else as "0". The DNS flag is the reverse: "0" for
        // DHCP and "1" for static.
        String formattedProto = proto.equals(PROTO_DHCP) ? "1" : "0";
        String isdns = proto.equals(PROTO_DHCP) ? "0" : "1";
        int prefixLength = IpUtils.maskToPrefixLength(maskEdit.getText().toString());
        String fullIp = prefixLength == 0 ? ipEdit.getText().toString() : ipEdit.getText().toString() + "/" + prefixLength;
        String gateway = gatewayEdit.getText().toString();
        String dns = dnsEdit.getText().toString();
        // In static mode an empty gateway or DNS is sent as 0.0.0.0. In DHCP mode the fields are
        // sent exactly as typed.
        if (proto.equals(PROTO_STATIC)) {
            if (gateway.isEmpty()) gateway = "0.0.0.0";
            if (dns.isEmpty()) dns = "0.0.0.0";
        }
        // The request goes out before the logging. Each field is logged both as typed and as sent.
        saveNetworkConfig(interfaceName, formattedProto, fullIp, gateway, isdns, dns);
        LogUtil.debug(TAG + "setSave_name:" + interfaceName);
        LogUtil.debug(TAG + "setSave_proto:" + formattedProto);
        LogUtil.debug(TAG + "setSave_et_ip:" + ipEdit.getText().toString());
        LogUtil.debug(TAG + "setSave_ip:" + fullIp);
        LogUtil.debug(TAG + "setSave_et_gateway:" + gatewayEdit.getText().toString() + "  gateway:" + gateway);
        LogUtil.debug(TAG + "setSave_ingoreAutoDns:" + isdns);
        LogUtil.debug(TAG + "setSave_et_dns:" + dnsEdit.getText().toString() + "  dns1:" + dns);
        LogUtil.debug(TAG + "setSave_====================================");
    }

    private void fillFields(MoreNetworkPortBean port) {
        // A null port clears every field instead of leaving the previous port's values.
        if (port != null) {
            ipEdit.setText(port.getIpaddress());
            maskEdit.setText(port.getMask());
            gatewayEdit.setText(port.getGateway());
            dnsEdit.setText(port.getDns());
        } else {
            ipEdit.setText("");
            maskEdit.setText("");
            gatewayEdit.setText("");
            dnsEdit.setText("");
        }
    }

    final void showPort(MoreNetworkPortBean port) {
        if (port == null) return;
        // Any protocol other than "0" is shown as DHCP.
        boolean isDhcp = !port.getProto().equals("0");
        int segmentIndex = isDhcp ? 1 : 0;
        segmentControl.setSelectedIndex(segmentIndex);
        fillFields(port);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hot_layout:
                // Request code 0. The password comes back through onActivityResult with result
                // code 1.
                startActivityForResult(new Intent(this, MeBkbProWifiPwdActivity.class), 0);
                break;
            case R.id.tv_save:
                saveSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        portAdapter.setSelectedPosition(position);
        selectedPort = (MoreNetworkPortBean) portAdapter.getItem(position);
        // A non-empty address title is used as a format string with the device name. An empty one
        // falls back to the generic IP label.
        ipTitleText.setText(!selectedPort.getAddressTitle().isEmpty() ? String.format(selectedPort.getAddressTitle(), selectedPort.getDevice()) : this.getString(R.string.ip_address));
        showPort(selectedPort);
    }
}
