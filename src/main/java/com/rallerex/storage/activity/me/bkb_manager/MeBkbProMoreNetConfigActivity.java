/*
 * Shows the box's network ports in a list, edits the selected port's static or DHCP address
 * settings, and switches the box's hotspot on or off. Each time the screen resumes, refreshPorts
 * requests the live port and hotspot status, and NetworkPortsCallback applies it on the main
 * thread through handler. Tapping a port fills the four fields; their watchers copy the text into
 * the matching value fields and enable Save only while isValidConfig passes. Saving sends the
 * settings, then SaveConfigCallback calls loadPortList so PortListCallback can show the stored
 * values again. Failures are sent to handler as an empty message whose what is the error code,
 * where NetConfigHandlerCallback shows a toast.
 */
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

import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.ApiCallback;
import com.rallerex.storage.adapter.NetworkPortAdapter;
import com.rallerex.storage.bean.net.MoreNetworkPortBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.IpUtils;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.util.StringUtil;
import com.rallerex.storage.view.ConfirmDialog;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.MyFixHeightListView;
import com.rallerex.storage.view.SegmentControlView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MeBkbProMoreNetConfigActivity extends BaseActivity
        implements SegmentControlView.OnSegmentChangedListener, View.OnClickListener, AdapterView.OnItemClickListener, NetworkPortAdapter.OnPortSelectedListener {

    /**
     * Protocol codes compared with a port's getProto() and held in proto; segment 0 stands for
     * PROTO_STATIC and segment 1 for PROTO_DHCP.
     */
    static String PROTO_STATIC = "0";
    static String PROTO_DHCP = "1";
    /**
     * Resolved once, when the class is first loaded, from the application context rather than from
     * this activity.
     */
    private static String wiredConnectedText = RalleRexApplication.appContext.getString(R.string.network_wired_connected);
    private static String ununitedText = RalleRexApplication.appContext.getString(R.string.ununited);
    TextView wifiPasswordText;
    NetworkPortAdapter portAdapter;
    /**
     * The port last tapped in the list; null until the first tap, and while it is null
     * isValidConfig returns false and saveSettings does nothing. PortListCallback replaces it with
     * the reloaded port of the same name.
     */
    MoreNetworkPortBean selectedPort;
    TextView ipTitleText;
    private LinearLayout wifiSettingLayout;
    private TextView settingTitleText;
    LoadingDialog loadingDialog;
    private EditText ipEdit;
    private EditText maskEdit;
    private EditText gatewayEdit;
    private EditText dnsEdit;
    /**
     * Protocol chosen in the segment control; onCreate sets it to static before any watcher is
     * attached, so isValidConfig never sees it null.
     */
    String proto;
    private SegmentControlView segmentControl;
    TextView saveText;
    ProgressBar progressBar;
    SwitchCompat hotSwitch;
    TextView wifiHotNameText;
    private RelativeLayout hotLayout;
    String pendingValue;
    /**
     * Hotspot state from the last status reply (ap.enable == 1) or from a successful
     * ApModeCallback; it decides which Wi-Fi screen onPortSelected opens and is sent again when
     * the hotspot password changes.
     */
    boolean apMode;
    String TAG = "MoNetConfigActivity_xx:";
    /**
     * These four values mirror the address fields, written by the text watchers after every edit,
     * so isValidConfig compares the typed text with the selected port's values.
     */
    String ipValue = "";
    String dnsValue = "";
    String gatewayValue = "";
    String maskValue = "";
    /**
     * Stays empty until the password screen returns result 1; it is sent with every
     * setHotspotState request.
     */
    private String apPassword = "";
    String extraText = "";
    /**
     * The list the adapter was built on; NetworkPortsCallback refills this same instance in place,
     * then notifies the adapter.
     */
    private List<MoreNetworkPortBean> portList = new ArrayList<>();
    int selectedIndex = 0;
    /**
     * Built on the main thread that creates the activity, so posted runnables touch views safely
     * from request callbacks; empty messages reach NetConfigHandlerCallback as errors.
     */
    Handler handler = new Handler(new NetConfigHandlerCallback(this));
    /**
     * Reloads the ports when the box is found again; set to null in onDestroy.
     */
    SsdpBoxManager.ConnectCallback networkCallback = new NetworkPollListener(this);

    /**
     * Used after a successful save so the keyboard closes and none of the four fields keeps focus.
     */
    final void clearInputFocus() {
        hideKeyboard();
        ipEdit.clearFocus();
        maskEdit.clearFocus();
        gatewayEdit.clearFocus();
        dnsEdit.clearFocus();
    }

    /**
     * Title and hotspot block follow whether the given list has a Wi-Fi port; for example, two
     * Ethernet ports and no Wi-Fi give the wired-only title and a hidden hotspot block.
     */
    final void updateTitle(List<MoreNetworkPortBean> ports) {
        settingTitleText.setText(getString(this.hasWifiPort(ports) ? R.string.wired_wireless_configuration : R.string.wired_configuration));
        wifiSettingLayout.setVisibility(this.hasWifiPort(ports) ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the adapter, not the list's item click; position is not used. With the hotspot on
     * and an Ethernet port connected, only a one-button notice appears, whose confirm does
     * nothing, and no screen opens.
     */
    @Override
    public void onPortSelected(int position) {
        Intent intent;
        if (apMode) {
            if (hasConnectedEthernet()) {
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

    /**
     * Reads the adapter's items, which are the last loaded status; true as soon as one Wi-Fi port
     * reports CONNECTED.
     */
    final boolean hasConnectedWifi() {
        for (MoreNetworkPortBean port : portAdapter.getItems()) {
            if (port.getType().equals(MoreNetworkPortBean.WIFI_TYPE) && port.getState().equals(MoreNetworkPortBean.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the stored settings, unlike refreshPorts, which requests live status; no loading
     * dialog is shown here.
     */
    final void loadPortList() {
        ApiClient.getMoreNetConfig(new PortListCallback(this));
    }

    /**
     * The title row is hidden when the title is empty, as in every call here; the action is
     * wrapped so the confirm is logged before it runs.
     */
    private void showConfirmDialog(boolean showCancel, String title, String content, ConfirmDialog.OnConfirmListener action) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.getTitleView().setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        dialog.getTitleView().setText(title);
        dialog.getMessageView().setText(content);
        // The cancel button is visible only when showCancel is true.
        dialog.getCancelButton().setVisibility(showCancel ? View.VISIBLE : View.GONE);
        dialog.setOnConfirmListener(new ConfirmDialogListener(this, action));
        dialog.show();
    }

    boolean isValidConfig(MoreNetworkPortBean port) {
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
        // A switch to DHCP needs no address, since the fields are cleared and disabled.
        if (protoDiff && proto.equals(PROTO_DHCP)) {
            return true;
        }
        // Any other change still needs a valid IP and mask.
        // Gateway and DNS may be left empty.
        if (ipDiff || maskDiff || gatewayDiff || dnsDiff || protoDiff) {
            if (StringUtil.isIpAddress(ipValue) && StringUtil.isIpAddress(maskValue) && (gatewayValue.isEmpty() || StringUtil.isIpAddress(gatewayValue)) && (dnsValue.isEmpty() || StringUtil.isIpAddress(dnsValue))) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Both clickable and enabled are switched, so in DHCP mode the fields can neither be tapped
     * nor edited.
     */
    private void setInputsEnabled(boolean enabled) {
        ipEdit.setClickable(enabled);
        ipEdit.setEnabled(enabled);
        maskEdit.setClickable(enabled);
        maskEdit.setEnabled(enabled);
        gatewayEdit.setClickable(enabled);
        gatewayEdit.setEnabled(enabled);
        dnsEdit.setClickable(enabled);
        dnsEdit.setEnabled(enabled);
    }

    /**
     * Any port type counts; used to refuse turning the hotspot off when the box would have no
     * connected port left.
     */
    final boolean hasConnectedPort() {
        for (MoreNetworkPortBean port : portAdapter.getItems()) {
            if (port.getState().equals(MoreNetworkPortBean.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the selected port only when its int protocol equals the segment index, else null so
     * the fields are cleared. Example: a port with int protocol 0 shown, the user taps segment 1,
     * the fields empty; tapping segment 0 brings its values back.
     */
    private MoreNetworkPortBean findPortByProto(int proto) {
        if (selectedPort == null) return null;
        return selectedPort.getIntProto() == proto ? selectedPort : null;
    }

    /**
     * Checks the list passed in, not the adapter's items, so updateTitle can use a reply before
     * the adapter has redrawn.
     */
    private boolean hasWifiPort(List<MoreNetworkPortBean> ports) {
        for (MoreNetworkPortBean port : ports) {
            if (port.getType().equals(MoreNetworkPortBean.WIFI_TYPE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an Ethernet port reports CONNECTED in the last loaded status.
     */
    private boolean hasConnectedEthernet() {
        for (MoreNetworkPortBean port : portAdapter.getItems()) {
            if (port.getType().equals(MoreNetworkPortBean.ETHERNET_TYPE) && port.getState().equals(MoreNetworkPortBean.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The password screen is opened with request code 0, but only the result code is checked. On
     * result 1 the new password is kept and the current hotspot state is sent again with it; the
     * log masks the password.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            apPassword = data.getStringExtra(MeBkbProWifiPwdActivity.apPwdExtraKey);
            LogUtil.debug(TAG + "apPwd:***");
            setApMode(apMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_pro_more_net_config);
        proto = PROTO_STATIC;
        initViews();
    }

    /**
     * Pending posted runnables and error messages are dropped so none touches the views after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        networkCallback = null;
        handler.removeCallbacksAndMessages(null);
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reloads the status whenever the screen returns, for example from the Wi-Fi setup or password
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPorts();
    }

    /**
     * Row clicks select a port for editing through onItemClick, while the adapter's own listener
     * opens Wi-Fi setup; each field gets its own watcher, which writes its own value field.
     */
    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        settingTitleText = findViewById(R.id.tv_network_setting_title);
        ipTitleText = findViewById(R.id.tv_ip_title);
        ListView lv_select_net = findViewById(R.id.slv_select_net);
        portAdapter = new NetworkPortAdapter(this, portList);
        portAdapter.setOnPortSelectedListener(this);
        lv_select_net.setAdapter(portAdapter);
        lv_select_net.setOnItemClickListener(this);
        ipEdit = findViewById(R.id.et_ip);
        maskEdit = findViewById(R.id.et_net_mask);
        gatewayEdit = findViewById(R.id.et_gateway);
        dnsEdit = findViewById(R.id.et_dns);
        segmentControl = findViewById(R.id.sc);
        saveText = findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);
        progressBar = findViewById(R.id.pb_sw);
        hotSwitch = findViewById(R.id.sw_wifi_hot);
        wifiHotNameText = findViewById(R.id.tv_wifi_hot_name);
        hotLayout = findViewById(R.id.rl_hot_layout);
        hotLayout.setOnClickListener(this);
        wifiPasswordText = findViewById(R.id.tv_wifi_hot_password);
        wifiSettingLayout = findViewById(R.id.ll_wifi_hot_setting);
        hotSwitch.setOnCheckedChangeListener(new HotSwitchChangeListener(this));
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        segmentControl.setOnSegmentChangedListener(this);
        ipEdit.addTextChangedListener(new IpTextWatcher(this));
        maskEdit.addTextChangedListener(new MaskTextWatcher(this));
        gatewayEdit.addTextChangedListener(new GatewayTextWatcher(this));
        dnsEdit.addTextChangedListener(new DnsTextWatcher(this));
    }

    /**
     * The loading dialog is closed by NetworkPortsCallback or, on failure, by the error handler.
     */
    final void refreshPorts() {
        loadingDialog.show();
        ApiClient.getMoreNetWorkStatusInfo(new NetworkPortsCallback(this));
    }

    /**
     * Segment 0 means static with editable fields, and any other index means DHCP with locked
     * fields; the fields are then refilled from the selected port or cleared through
     * findPortByProto.
     */
    @Override
    public void onSegmentChanged(int segmentIndex) {
        LogUtil.debug(TAG + " onSegmentChanged:" + segmentIndex);
        boolean enableInputs;
        if (segmentIndex == 0) {
            proto = PROTO_STATIC;
            enableInputs = true;
        } else {
            proto = PROTO_DHCP;
            enableInputs = false;
        }
        setInputsEnabled(enableInputs);
        MoreNetworkPortBean port = findPortByProto(segmentIndex);
        fillFields(port);
    }

    /**
     * The loading dialog shown here is dismissed by SaveConfigCallback or the error handler.
     */
    private void saveNetworkConfig(String interfaceName, String proto, String ipaddress, String gateway, String isdns, String dns) {
        loadingDialog.show();
        ApiClient.setNetworkConfig(interfaceName, proto, ipaddress, gateway, isdns, dns, new SaveConfigCallback(this));
    }

    /**
     * The switch's progress bar is shown by the caller, not here; ApModeCallback reloads the
     * status on success.
     */
    private void setApMode(boolean enable) {
        loadingDialog.show();
        ApiClient.setHotspotState(enable, apPassword, new ApModeCallback(this, enable));
    }

    /**
     * Reads the field text directly rather than the watched value fields, and does nothing while
     * no port is selected.
     */
    private void saveSettings() {
        if (selectedPort == null) return;
        String interfaceName = selectedPort.getName();
        // The protocol is sent as "1" for DHCP and "0" otherwise; isdns is the reverse, "1" only
        // for static.
        String formattedProto = proto.equals(PROTO_DHCP) ? "1" : "0";
        String isdns = proto.equals(PROTO_DHCP) ? "0" : "1";
        int prefixLength = IpUtils.maskToPrefixLength(maskEdit.getText().toString());
        String fullIp = prefixLength == 0 ? ipEdit.getText().toString() : ipEdit.getText().toString() + "/" + prefixLength;
        String gateway = gatewayEdit.getText().toString();
        String dns = dnsEdit.getText().toString();
        if (proto.equals(PROTO_STATIC)) {
            if (gateway.isEmpty()) gateway = "0.0.0.0";
            if (dns.isEmpty()) dns = "0.0.0.0";
        }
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

    /**
     * setText fires each field's watcher, so the value fields and the Save button follow the shown
     * port as well.
     */
    private void fillFields(MoreNetworkPortBean port) {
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

    /**
     * The segment is selected before the fields are filled.
     */
    final void showPort(MoreNetworkPortBean port) {
        if (port == null) return;
        // Any protocol other than PROTO_STATIC is shown as DHCP.
        boolean isDhcp = !port.getProto().equals(PROTO_STATIC);
        int segmentIndex = isDhcp ? 1 : 0;
        segmentControl.setSelectedIndex(segmentIndex);
        fillFields(port);
    }

    /**
     * The hotspot row opens the password screen for a result, which onActivityResult reads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hot_layout:
                startActivityForResult(new Intent(this, MeBkbProWifiPwdActivity.class), 0);
                break;
            case R.id.tv_save:
                saveSettings();
                break;
            default:
                break;
        }
    }

    /**
     * A non-empty address title from the port is used as a format string with the port's device;
     * otherwise the plain IP address label is shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        portAdapter.setSelectedPosition(position);
        selectedPort = (MoreNetworkPortBean) portAdapter.getItem(position);
        ipTitleText.setText(!selectedPort.getAddressTitle().isEmpty() ? String.format(selectedPort.getAddressTitle(), selectedPort.getDevice()) : this.getString(R.string.ip_address));
        showPort(selectedPort);
    }

    /** Any what: a failed request's code; the dialog and the switch's progress go. */
    static final class NetConfigHandlerCallback implements Handler.Callback {
        private final MeBkbProMoreNetConfigActivity screen;

        NetConfigHandlerCallback(MeBkbProMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        /**
         * Returns true so the message counts as handled; ApiCallback.describe turns the code into
         * the toast text, with -1 used for parse failures and a lost box.
         */
        @Override
        public boolean handleMessage(Message msg) {
            screen.loadingDialog.dismiss();
            screen.progressBar.setVisibility(View.GONE);
            Toast.makeText(screen, ApiCallback.describe(screen, msg.what), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /** The ports and the hotspot as they are now. */
    static final class NetworkPortsCallback extends ApiCallback {
        private final MeBkbProMoreNetConfigActivity screen;

        NetworkPortsCallback(MeBkbProMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        /**
         * Parsing runs on the calling thread; only the view updates are posted to the main thread.
         * A reply without an "ap" object throws and is reported as error -1.
         */
        @Override
        protected void onSuccess() {
            try {
                JSONObject reply = new JSONObject(getResponse());
                List<MoreNetworkPortBean> ports = MoreNetworkPortBean.setMoreProNetWorkStatusList_v2(reply);
                JSONObject ap = reply.getJSONObject("ap");
                screen.handler.post(() -> {
                    screen.loadingDialog.dismiss();
                    screen.progressBar.setVisibility(View.GONE);
                    // The list is refilled in place before the adapter is notified, so it never
                    // draws from a half-filled list.
                    screen.portList.clear();
                    screen.portList.addAll(ports);
                    screen.portAdapter.notifyDataSetChanged();
                    screen.updateTitle(ports);
                    // A missing enable key reads as 0, so the hotspot shows off; setChecked from
                    // code is ignored by HotSwitchChangeListener because the button is not
                    // pressed.
                    screen.apMode = ap.optInt("enable") == 1;
                    screen.hotSwitch.setChecked(screen.apMode);
                    screen.wifiHotNameText.setText(ap.optString("ssid"));
                    screen.wifiPasswordText.setText(ap.optString("password"));
                });
            } catch (JSONException e) {
                onError(-1);
            }
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** The stored settings of the ports; the selected port's are shown. */
    static final class PortListCallback extends ApiCallback {
        private final MeBkbProMoreNetConfigActivity screen;

        PortListCallback(MeBkbProMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            try {
                List<MoreNetworkPortBean> ports = MoreNetworkPortBean.setMoreProNetWorkStatusList(new JSONObject(getResponse()));
                screen.handler.post(() -> {
                    for (MoreNetworkPortBean port : ports) {
                        if (screen.selectedPort != null && port.getName().equals(screen.selectedPort.getName())) {
                            screen.selectedPort = port;
                            screen.showPort(port);
                        }
                    }
                });
            } catch (JSONException e) {
                onError(-1);
            }
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** Saved: the fields lose focus and the ports' settings are loaded again. */
    static final class SaveConfigCallback extends ApiCallback {
        private final MeBkbProMoreNetConfigActivity screen;

        SaveConfigCallback(MeBkbProMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        /**
         * Dismisses the dialog and clears focus before the stored settings are requested again.
         */
        @Override
        protected void onSuccess() {
            screen.handler.post(() -> {
                screen.loadingDialog.dismiss();
                screen.clearInputFocus();
                screen.loadPortList();
            });
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** The hotspot switched (enable): the ports are loaded again; refused, the switch goes back. */
    static final class ApModeCallback extends ApiCallback {
        private final MeBkbProMoreNetConfigActivity screen;
        private final boolean enable;

        ApModeCallback(MeBkbProMoreNetConfigActivity screen, boolean enable) {
            this.screen = screen;
            this.enable = enable;
        }

        /**
         * apMode is updated at once; the status reload that follows sets it again from the reply.
         */
        @Override
        protected void onSuccess() {
            screen.handler.post(() -> {
                screen.apMode = enable;
                screen.refreshPorts();
            });
        }

        /**
         * The switch goes back to its state before the tap; the post and the error message are
         * queued in that order on the main thread.
         */
        @Override
        protected void onError(int errCode) {
            screen.handler.post(() -> screen.hotSwitch.setChecked(!enable));
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /**
     * The user's taps: switching to the hotspot while on Wi-Fi asks first (the box leaves it), and
     * turning it off with no port connected is refused; otherwise the hotspot switches.
     */
    static final class HotSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final MeBkbProMoreNetConfigActivity screen;

        HotSwitchChangeListener(MeBkbProMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        /**
         * Changes made from code, including the ones in this method, are skipped by the isPressed
         * check, so setChecked here does not start a request again.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked && screen.hasConnectedWifi()) {
                screen.showConfirmDialog(true, "", screen.getString(R.string.switch_wifi_to_ap_no_network), () -> {
                    screen.progressBar.setVisibility(View.VISIBLE);
                    screen.setApMode(true);
                });
                // The switch turns back off before the user answers; if they confirm and the
                // request succeeds, the status reload sets it on.
                screen.hotSwitch.setChecked(false);
                return;
            }
            if (!isChecked && !screen.hasConnectedPort()) {
                screen.showConfirmDialog(false, "", screen.getString(R.string.switch_wifi_to_no_ap), () -> {
                });
                // The switch is put back on, and no request is sent.
                screen.hotSwitch.setChecked(true);
                return;
            }
            // ApModeCallback sets the switch back if this request fails.
            screen.progressBar.setVisibility(View.VISIBLE);
            screen.setApMode(isChecked);
        }
    }

    /** The box is found again: its ports are loaded. */
    static final class NetworkPollListener implements SsdpBoxManager.ConnectCallback {
        private final MeBkbProMoreNetConfigActivity screen;

        NetworkPollListener(MeBkbProMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        /**
         * Neither argument is used; the reload is posted to the main thread because refreshPorts
         * shows a dialog.
         */
        @Override
        public void onResult(boolean directConn, String boxUrl) {
            screen.handler.post(screen::refreshPorts);
        }

        /**
         * Reported through the error handler as code -1.
         */
        @Override
        public void onError(String failureMsg) {
            screen.handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Logs every confirmation, then runs the wrapped action.
     */
    static final class ConfirmDialogListener implements ConfirmDialog.OnConfirmListener {
        private final MeBkbProMoreNetConfigActivity screen;
        private final ConfirmDialog.OnConfirmListener action;

        ConfirmDialogListener(MeBkbProMoreNetConfigActivity screen, ConfirmDialog.OnConfirmListener action) {
            this.screen = screen;
            this.action = action;
        }

        @Override
        public void onConfirm() {
            LogUtil.debug(screen.TAG + "confirmed");
            action.onConfirm();
        }
    }

    /** The typed address; the save button follows whether the selected port can be saved. */
    static class IpTextWatcher implements TextWatcher {
        final MeBkbProMoreNetConfigActivity screen;

        IpTextWatcher(MeBkbProMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        /**
         * The only step that differs between the field watchers; each subclass overrides it to
         * write its own value field.
         */
        void keep(String text) {
            screen.ipValue = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The value field is updated first so isValidConfig sees the new text; with no port
         * selected Save stays disabled.
         */
        @Override
        public void afterTextChanged(Editable s) {
            keep(s.toString());
            screen.saveText.setEnabled(screen.isValidConfig(screen.selectedPort));
        }
    }

    /**
     * Same as the address watcher, but it writes maskValue.
     */
    static final class MaskTextWatcher extends IpTextWatcher {
        MaskTextWatcher(MeBkbProMoreNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.maskValue = text;
        }
    }

    /**
     * Same as the address watcher, but it writes gatewayValue, which may stay empty.
     */
    static final class GatewayTextWatcher extends IpTextWatcher {
        GatewayTextWatcher(MeBkbProMoreNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.gatewayValue = text;
        }
    }

    /**
     * Same as the address watcher, but it writes dnsValue, which may stay empty.
     */
    static final class DnsTextWatcher extends IpTextWatcher {
        DnsTextWatcher(MeBkbProMoreNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.dnsValue = text;
        }
    }
}
