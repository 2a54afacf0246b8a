/*
 * Shows the box's network ports and lets the user edit one port's addressing and switch the Wi-Fi
 * hotspot. On create, the live status of every port and of the hotspot is loaded. Tapping a port
 * shows its settings in the manual/automatic segment and four address fields; their text watchers
 * copy each value into a field and enable Save only when isChanged accepts the edit. Save sends
 * the configuration and then reloads the stored settings, while the hotspot switch sends its own
 * request and then reloads the status. Every server callback goes through mHandler, which posts UI
 * work to the main thread, turns each sent message into an error toast, and stops delivering once
 * the activity is destroyed.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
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

public class MeBkbMoreNetConfigActivity extends BaseActivity implements SegmentControlView.OnSegmentChangedListener, View.OnClickListener, AdapterView.OnItemClickListener, NetworkPortAdapter.OnPortSelectedListener {


    /**
     * Protocol codes as sent to the server: "0" is manual and matches segment index 0, "1" is
     * automatic and matches index 1; findPortByProto relies on codes and indexes matching.
     */
    static String PROTO_MANUAL = "0";
    static String PROTO_AUTO = "1";
    String TAG = " MeBkbMoreNetConfigActivity : ";
    /**
     * Backing list of the port adapter; it is only cleared and refilled in place, never
     * reassigned, because it is the list the adapter was built with.
     */
    private List<MoreNetworkPortBean> portItems = new ArrayList<>();
    LoadingDialog mLoadingDialog;
    NetworkPortAdapter portAdapter;
    private EditText et_ip;
    private EditText et_net_mask;
    private EditText et_gateway;
    private EditText et_dns;
    TextView tv_ip_title;
    private SegmentControlView mSc;
    TextView tv_save;
    private RelativeLayout rl_hot_layout;
    ProgressBar pb_sw;
    SwitchCompat sw_wifi_hot;
    TextView wifiPasswordView;
    TextView tv_wifi_name;
    /**
     * items is the latest status list as parsed; selectItem is the port last tapped, later
     * replaced by its freshly loaded bean in PortLoadCallback.
     */
    List<MoreNetworkPortBean> items;
    MoreNetworkPortBean selectItem;
    /**
     * The protocol the segment currently shows, not the port's own; isChanged compares it with the
     * port's protocol, and saveConfig derives what it sends from it.
     */
    String proto;
    /**
     * Hotspot state as last reported or switched; a newly returned hotspot password is re-sent
     * together with this state.
     */
    boolean isAPMode;
    private LinearLayout ll_wifi_hot_setting;
    private TextView tv_setting_title;
    private static String wifiType = "wifi";
    /**
     * These strings are read when the class is loaded, so RalleRexApplication.appContext must
     * already be set by then.
     */
    private static String wiredConnectedText = RalleRexApplication.appContext.getString(R.string.network_wired_connected);
    private static String ununitedText = RalleRexApplication.appContext.getString(R.string.ununited);
    /**
     * Latest text of each address field, stored by the text watchers; isChanged compares these
     * copies with the selected port.
     */
    String ipValue = "";
    String dnsValue = "";
    String gatewayValue = "";
    String maskValue = "";
    /**
     * Hotspot password returned by MeBkbProWifiPwdActivity; it stays empty until then and is sent
     * with every hotspot switch.
     */
    private String apPwd = "";
    String unused;
    String unusedName = "";
    int selectIndex = 0;


    /**
     * Set in onDestroy; the handler checks it so that work finishing later cannot touch the views
     * of a destroyed activity.
     */
    boolean destroyed;
    Handler mHandler = new Handler(new WifiHandlerCallback(this)) {
        @Override
        public void dispatchMessage(Message msg) {
            // Posted runnables and sent messages both pass through dispatchMessage, so this one
            // check covers both; sent messages then reach WifiHandlerCallback as error codes.
            if (!destroyed) {
                super.dispatchMessage(msg);
            }
        }
    };

    private void sendNetConfig(String type, String device, String proto, String ipaddress,
                               String netmask, String gateway,
                               String ignoreAutoDns, String dns) {
        // The dialog is dismissed by NetConfigCallback on success, or by WifiHandlerCallback on
        // failure.
        mLoadingDialog.show();
        ApiClient.setNetConfig(type, device, proto, ipaddress,
                netmask, gateway,
                ignoreAutoDns, dns, new NetConfigCallback(this));
    }


    private void showConfirmDialog(boolean showCancel, String title, String text, ConfirmDialog.OnConfirmListener action) {
        ConfirmDialog dlg = new ConfirmDialog(this);
        // An empty title hides the title row; the cancel button appears only when showCancel is
        // true, and confirming runs the given action.
        dlg.getTitleView().setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        dlg.getTitleView().setText(title);
        dlg.getMessageView().setText(text);
        dlg.getCancelButton().setVisibility(showCancel ? View.VISIBLE : View.GONE);
        dlg.setOnConfirmListener(() -> {
            LogUtil.debug(TAG + "点击");
            action.onConfirm();
        });
        dlg.show();
    }



    // Only a changed configuration may be saved; a manual one needs valid addresses
    private boolean isChanged( MoreNetworkPortBean item) {
        boolean isip = false;
        boolean ismask = false;
        boolean isgateway = false;
        boolean isdns = false;
        boolean isProto = false;
        // With no port selected, nothing can be saved.
        if (item==null) return false;

        if (!item.getIpaddress().equals(ipValue)) {
            isip = true;
        }
        if (!item.getMask().equals(maskValue)) {
            ismask = true;
        }

        if (!item.getGateway().equals(gatewayValue)) {
            isgateway = true;
        }
        if (!item.getDns().equals(dnsValue)) {
            isdns = true;
        }
        if (!item.getProto().equals(proto)) {
            isProto = true;
        }
        // With the protocol unchanged and automatic, field edits do not count: a port with proto
        // "1" and segment "1" gives false whatever the fields hold, while a manual port "0"
        // switched to "1" sets isProto and passes.
        if (!isProto && !proto.equals(PROTO_MANUAL)) {
            return false;
        }
        // For automatic addressing the fields do not matter. For manual addressing, gateway and
        // DNS may be empty, but IP and mask must be valid addresses.
        return (isip || ismask || isgateway || isdns || isProto) && (proto.equals(PROTO_AUTO) || (StringUtil.isIpAddress(ipValue) &&StringUtil.isIpAddress(maskValue)
                &&(gatewayValue.isEmpty()||StringUtil.isIpAddress(gatewayValue))
                &&(dnsValue.isEmpty()||StringUtil.isIpAddress(dnsValue))));

    }

    private void fillFields(MoreNetworkPortBean item) {
        // A null port clears all four fields, which is what happens when the segment moves away
        // from the selected port's protocol.
        if (item != null) {
            et_ip.setText(item.getIpaddress());
            et_net_mask.setText(item.getMask());
            et_gateway.setText(item.getGateway());
            et_dns.setText(item.getDns());
        } else {
            et_ip.setText("");
            et_net_mask.setText("");
            et_gateway.setText("");
            et_dns.setText("");
        }
    }

    final void showPort(MoreNetworkPortBean item) {
        if (item == null) return;
        int segmentIndex = 0;
        // Any protocol other than PROTO_MANUAL selects the automatic segment, index 1.
        if (!item.getProto().equals(PROTO_MANUAL)) segmentIndex = 1;

        mSc.setSelectedIndex(segmentIndex);

        fillFields(item);
    }

    /**
     * Returns the selected port only when its numeric protocol equals the given segment index,
     * else null; for example, a manual port with the automatic segment chosen gives null, so the
     * fields are emptied.
     */
    private MoreNetworkPortBean findPortByProto(int proto) {
        if (selectItem == null) return null;

        MoreNetworkPortBean item = null;
        if (selectItem.getIntProto() == proto) {
            item = selectItem;
        }
        return item;
    }

    private void setInputsEnabled(boolean enable) {
        // Clickable and enabled are both cleared in automatic mode, so the address fields cannot
        // be edited there.
        et_ip.setClickable(enable);
        et_ip.setEnabled(enable);
        et_net_mask.setClickable(enable);
        et_net_mask.setEnabled(enable);
        et_gateway.setClickable(enable);
        et_gateway.setEnabled(enable);
        et_dns.setClickable(enable);
        et_dns.setEnabled(enable);
    }

    private void requestWifiHot(boolean apMode) {
        mLoadingDialog.show();
        // Sends the wanted state with the current hotspot password; WifiSwitchCallback reloads the
        // status on success or flips the switch back on failure.
        ApiClient.setHotspotState(apMode, this.apPwd, new WifiSwitchCallback(this, apMode));
    }

    /**
     * True as soon as one port has the Wi-Fi type; an empty list gives false, which hides the
     * hotspot settings in refreshTitle.
     */
    private boolean hasWifi(List<MoreNetworkPortBean> items) {
        for (MoreNetworkPortBean item : items) {
            if (item.getType().equals(MoreNetworkPortBean.WIFI_TYPE)) {
                return true;
            }
        }
        return false;
    }

    final  void refreshTitle(List<MoreNetworkPortBean> items) {
        tv_setting_title.setText(getString(hasWifi(items)
                ? R.string.wired_wireless_configuration
                : R.string.wired_configuration));
        ll_wifi_hot_setting.setVisibility(hasWifi(items) ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the adapter's list, so the answer reflects the last loaded status; it is used to
     * refuse turning the hotspot off when no port is connected.
     */
    private boolean hasConnectedPort() {
        for (MoreNetworkPortBean item : portAdapter.getItems()) {
            if (item.getState().equals(MoreNetworkPortBean.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    final void clearInputFocus() {
        hideKeyboard();
        et_ip.clearFocus();
        et_net_mask.clearFocus();
        et_gateway.clearFocus();
        et_dns.clearFocus();
    }

    /**
     * Loads the ports' stored settings; PortLoadCallback shows only the selected port's values.
     */
    final void loadNetConfig() {
        ApiClient.getMoreNetConfig(new PortLoadCallback(this));
    }

    /**
     * Loads the live status of the ports and the hotspot; the loading dialog is closed by
     * NetStatusCallback or by the error handler.
     */
    final void loadNetStatus() {
        LogUtil.debug(TAG + " getMoreNetWorkStatusInfo");
        mLoadingDialog.show();
        ApiClient.getMoreNetWorkStatusInfo(new NetStatusCallback(this));
    }

    /**
     * True only for a Wi-Fi port that is connected; in that case, turning the hotspot on asks for
     * confirmation first.
     */
    private boolean hasConnectedWifi() {
        for (MoreNetworkPortBean item : portAdapter.getItems()) {
            if (item.getType().equals(MoreNetworkPortBean.WIFI_TYPE)
                    && item.getState().equals(MoreNetworkPortBean.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        // The loading dialog is created first, because the callbacks and the switch listener all
        // use it.
        mLoadingDialog = DialogFactory.createCustomDialog(this);
        ((RelativeLayout) findViewById(R.id.rl_wifi_hot)).setVisibility(View.GONE);
        tv_setting_title = findViewById(R.id.tv_network_setting_title);
        tv_ip_title = findViewById(R.id.tv_ip_title);
        MyFixHeightListView lv = findViewById(R.id.slv_select_net);
        portAdapter = new NetworkPortAdapter(this, portItems);
        portAdapter.setOnPortSelectedListener(this);
        lv.setAdapter(portAdapter);
        lv.setOnItemClickListener(this);
        et_ip = findViewById(R.id.et_ip);
        et_net_mask = findViewById(R.id.et_net_mask);
        et_gateway = findViewById(R.id.et_gateway);
        et_dns = findViewById(R.id.et_dns);
        mSc = findViewById(R.id.sc);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        pb_sw = findViewById(R.id.pb_sw);
        sw_wifi_hot = findViewById(R.id.sw_wifi_hot);
        tv_wifi_name = findViewById(R.id.tv_wifi_hot_name);

        rl_hot_layout = findViewById(R.id.rl_hot_layout);
        rl_hot_layout.setOnClickListener(this);
        wifiPasswordView = findViewById(R.id.tv_wifi_hot_password);
        ll_wifi_hot_setting = findViewById(R.id.ll_wifi_hot_setting);

        sw_wifi_hot.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed separates a user tap from the setChecked calls made here and in the
            // callbacks, so those programmatic changes send no request.
            if (buttonView.isPressed()) {
                if (isChecked) {
                    mLoadingDialog.show();
                    // Turning the hotspot on while a Wi-Fi port is connected waits for
                    // confirmation: the switch is set back off now, and the request is sent only
                    // if the user confirms.
                    if (hasConnectedWifi()) {
                        showConfirmDialog(true, "", getResources().getString(R.string.switch_wifi_to_ap_no_network), () -> {
                            requestWifiHot(true);
                            pb_sw.setVisibility(View.VISIBLE);
                        });
                        sw_wifi_hot.setChecked(false);
                        mLoadingDialog.dismiss();
                        return;
                    }
                    requestWifiHot(true);
                } else {
                    mLoadingDialog.show();
                    // Turning the hotspot off with no connected port is refused: the dialog has no
                    // cancel and an empty action, and the switch is set back on.
                    if (!hasConnectedPort()) {
                        showConfirmDialog(false, "", getResources().getString(R.string.switch_wifi_to_no_ap), () -> {
                        });
                        sw_wifi_hot.setChecked(true);
                        mLoadingDialog.dismiss();
                        return;
                    }
                    requestWifiHot(false);
                }
                // Reached only after a request was sent; the spinner is hidden by the status
                // reload or by the error handler.
                pb_sw.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        mSc.setOnSegmentChangedListener(this);

        // Each watcher stores its own field's text and re-evaluates whether Save is enabled.
        et_ip.addTextChangedListener(new IpTextWatcher(this));

        et_net_mask.addTextChangedListener(new MaskTextWatcher(this));

        et_gateway.addTextChangedListener(new GatewayTextWatcher(this));

        et_dns.addTextChangedListener(new DnsTextWatcher(this));
    }


    private void saveConfig() {
        // Nothing is sent without a selected port; the Save button itself is enabled only through
        // isChanged.
        if (selectItem == null) return;

        String name = selectItem.getName();
        String newProto;
        // Automatic sends proto "1" with ignoreAutoDns "0"; manual sends proto "0" with
        // ignoreAutoDns "1".
        newProto = proto.equals(PROTO_AUTO) ? "1" : "0";
        String ignoreAutoDns = proto.equals(PROTO_AUTO) ? "0" : "1";
        // The values are read from the fields directly, not from the copies the watchers keep.
        String address = et_ip.getText().toString();
        String netmask = et_net_mask.getText().toString();
        String gateway = et_gateway.getText().toString();
        String dns = et_dns.getText().toString();

        if (proto.equals(PROTO_MANUAL)) {
            if (gateway.isEmpty()){
                gateway = "0.0.0.0";
            }

            if (dns.isEmpty()){
                dns = "0.0.0.0";
            }
        }
        String wanType = "wan";
        // A port whose type equals "wifi" is configured as "wwan", and every other port as "wan".
        if (selectItem.getType().equals(wifiType)) {
            wanType = "wwan";
        }
        sendNetConfig(wanType, name, newProto, address,
                netmask, gateway,
                ignoreAutoDns, dns);
        LogUtil.debug( TAG+ "setSave_name:" + name );
        LogUtil.debug(TAG + "setSave_proto:" + newProto   );
        LogUtil.debug(TAG + "setSave_et_ip:" + et_ip.getText().toString()   );
        LogUtil.debug(TAG + "setSave_ip 地址:" + address  );
        LogUtil.debug(TAG + "setSave_net_mas 子网掩码:" + netmask  );
        LogUtil.debug(TAG + "setSave_et_gateway 路由器:" + et_gateway.getText().toString() + "  gateway:" + gateway   );
        LogUtil.debug(TAG + "setSave_ingoreAutoDns:" + ignoreAutoDns   );
        LogUtil.debug(TAG + "setSave_et_dns:" + et_dns.getText().toString() + "  dns1:" + dns   );
        LogUtil.debug(TAG + "setSave_====================================");
    }

    @Override
    public void onSegmentChanged(int selectedIndex) {

        // Index 0 picks manual and unlocks the fields, while any other index picks automatic and
        // locks them. The fields are then refilled from the selected port, or emptied when its
        // protocol differs from the new segment.
        LogUtil.debug(TAG + " onSegmentChanged:" + selectedIndex   );
        boolean enable = false;
        if (selectedIndex == 0) {
            proto = PROTO_MANUAL;
            enable = true;
        } else {
            proto = PROTO_AUTO;
        }

        setInputsEnabled(enable);
        MoreNetworkPortBean item = findPortByProto(selectedIndex);
        fillFields(item);
    }

    @Override
    public void onPortSelected(int position) {
        // The position is not used: the first Wi-Fi port in the last status list opens in the
        // Wi-Fi configuration screen, and nothing happens when the list has no such port.
        if (items!=null&&items.size()>0){
        for (MoreNetworkPortBean p: items){
            if (p.getType().equals(MoreNetworkPortBean.WIFI_TYPE)){
                Intent intent = new Intent(this, MeBkbWiFiConfigActivityV2.class);
                // A null device name is passed on as an empty string.
                intent.putExtra("device_name", p.getDevice() == null ? "" : p.getDevice());
                intent.putExtra("device_ssid", p.getSsid());
                intent.putExtra("device_type", p.getType() );
                startActivity(intent);
                return;
            }
        }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from the password screen carries a new hotspot password, which is applied
        // at once by re-sending the current hotspot state; the request code is not checked.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {
            this.apPwd = data.getStringExtra(MeBkbProWifiPwdActivity.apPwdExtraKey);
            // The log records only whether a password arrived, never its text.
            LogUtil.debug( TAG+"apPwd:" + (this.apPwd == null ? "null" : "***")   );
            requestWifiHot(isAPMode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveConfig();
                break;
            case R.id.rl_hot_layout:
                Intent intent = new Intent(this, MeBkbProWifiPwdActivity.class);
                // Request code 0; onActivityResult acts on the result code alone.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_pro_more_net_config);
        // proto must be set before initViews attaches the watchers, because isChanged calls
        // proto.equals once a port is selected.
        proto =  PROTO_MANUAL;
        initViews();
        // The status load fills the port list; no port is selected, and no stored settings load,
        // until the user taps one.
        loadNetStatus();
    }

    @Override
    protected void onDestroy() {
        // destroyed makes the handler ignore anything posted later by callbacks that are still
        // running; removeCallbacksAndMessages drops what is already queued.
        statusListener = null;
        destroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent   );
        LogUtil.debug( TAG+ " onNewIntent 开始检测网络"  );
        mLoadingDialog.show();
        // Reconnects to the box; on success statusListener reloads the status, and on failure an
        // error toast is shown.
        SsdpBoxManager.getInstance().connect(true, statusListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Created by the field initializers, so it exists before onNewIntent can pass it on.
     */
    SsdpBoxManager.ConnectCallback statusListener = new NetStatusListener(this);


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectItem comes from the adapter, so it is a bean from the last status load until
        // PortLoadCallback replaces it.
        portAdapter.setSelectedPosition(position);
        selectItem = (MoreNetworkPortBean) portAdapter.getItem(position);
        // A non-empty address title is used as a format string with the device name, so "%s
        // address" with device "eth0" gives "eth0 address"; otherwise the default IP title is
        // shown.
        tv_ip_title.setText( !selectItem.getAddressTitle().isEmpty()? String.format( selectItem.getAddressTitle(),selectItem.getDevice()): getString(R.string.ip_address));
        showPort(selectItem);
    }



    /** Any what: a failed request's code; the dialog and the switch's progress go. */
    static final class WifiHandlerCallback implements Handler.Callback {
        private final MeBkbMoreNetConfigActivity screen;

        WifiHandlerCallback(MeBkbMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Every message is treated as a failure: the loading dialog and the switch spinner go
            // away, and ApiCallback.describe turns the code into toast text; -1 is the code used
            // here for parse and reconnect failures.
            screen.mLoadingDialog.dismiss();
            screen.pb_sw.setVisibility(View.GONE);
            Toast.makeText(screen, ApiCallback.describe(screen, msg.what), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /** The ports and the hotspot as they are now. */
    static final class NetStatusCallback extends ApiCallback {
        private final MeBkbMoreNetConfigActivity screen;

        NetStatusCallback(MeBkbMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            try {
                // Parsing runs on the callback's thread; only the view changes are posted to the
                // main thread.
                JSONObject reply = new JSONObject(getResponse());
                List<MoreNetworkPortBean> ports = MoreNetworkPortBean.setMoreProNetWorkStatusList_v2(reply);
                // A reply without an "ap" object throws, ends as error -1, and leaves the list
                // unchanged.
                JSONObject ap = reply.getJSONObject("ap");
                screen.mHandler.post(() -> {
                    screen.mLoadingDialog.dismiss();
                    screen.items = ports;
                    screen.portItems.clear();
                    screen.portItems.addAll(ports);
                    screen.portAdapter.notifyDataSetChanged();
                    screen.refreshTitle(ports);
                    // The hotspot counts as on only when enable is 1; this setChecked is not a
                    // press, so the switch listener sends nothing.
                    screen.isAPMode = ap.optInt("enable") == 1;
                    screen.sw_wifi_hot.setChecked(screen.isAPMode);
                    screen.tv_wifi_name.setText(ap.optString("ssid"));
                    screen.wifiPasswordView.setText(ap.optString("password"));
                    screen.pb_sw.setVisibility(View.GONE);
                });
            } catch (JSONException e) {
                // Parse failures take the same onError path as server errors, with code -1.
                onError(-1);
            }
        }

        @Override
        protected void onError(int errCode) {
            screen.mHandler.sendEmptyMessage(errCode);
        }
    }

    /** The stored settings of the ports; the selected port's are shown. */
    static final class PortLoadCallback extends ApiCallback {
        private final MeBkbMoreNetConfigActivity screen;

        PortLoadCallback(MeBkbMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            try {
                // Uses the stored-settings parser, not the status parser that NetStatusCallback
                // uses.
                List<MoreNetworkPortBean> ports = MoreNetworkPortBean.setMoreProNetWorkStatusList(new JSONObject(getResponse()));
                screen.mHandler.post(() -> {
                    for (MoreNetworkPortBean port : ports) {
                        // Ports are matched by name, and the loaded bean replaces selectItem so
                        // later isChanged calls compare against the saved values; filling the
                        // fields fires the watchers, which disable Save again when nothing
                        // differs.
                        if (screen.selectItem != null && port.getName().equals(screen.selectItem.getName())) {
                            screen.selectItem = port;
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
            screen.mHandler.sendEmptyMessage(errCode);
        }
    }

    /** Saved: the fields lose focus and the ports are loaded again. */
    static final class NetConfigCallback extends ApiCallback {
        private final MeBkbMoreNetConfigActivity screen;

        NetConfigCallback(MeBkbMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            // After a save, the stored settings are reloaded so the fields and the Save state show
            // what the box now holds.
            screen.mHandler.post(() -> {
                screen.mLoadingDialog.dismiss();
                screen.clearInputFocus();
                screen.loadNetConfig();
            });
        }

        @Override
        protected void onError(int errCode) {
            screen.mHandler.sendEmptyMessage(errCode);
        }
    }

    /** The hotspot switched (apMode on or off): the status is loaded again; refused, the switch goes back. */
    static final class WifiSwitchCallback extends ApiCallback {
        private final MeBkbMoreNetConfigActivity screen;
        private final boolean apMode;

        WifiSwitchCallback(MeBkbMoreNetConfigActivity screen, boolean apMode) {
            this.screen = screen;
            this.apMode = apMode;
        }

        @Override
        protected void onSuccess() {
            screen.mHandler.post(() -> {
                screen.isAPMode = apMode;
                screen.loadNetStatus();
            });
        }

        @Override
        protected void onError(int errCode) {
            // The switch is flipped back to its previous state before the error toast; being
            // programmatic, the flip sends no new request.
            screen.mHandler.post(() -> screen.sw_wifi_hot.setChecked(!apMode));
            screen.mHandler.sendEmptyMessage(errCode);
        }
    }

    /** The box is found again: its network status is loaded. */
    static final class NetStatusListener implements SsdpBoxManager.ConnectCallback {
        private final MeBkbMoreNetConfigActivity screen;

        NetStatusListener(MeBkbMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onResult(boolean directConn, String boxUrl) {
            // Posted so the status load, which shows the loading dialog, starts on the main
            // thread.
            screen.mHandler.post(screen::loadNetStatus);
        }

        @Override
        public void onError(String failureMsg) {
            screen.mHandler.sendEmptyMessage(-1);
        }
    }

    /** The typed address; the save button follows whether the selected port can be saved. */
    static class IpTextWatcher implements TextWatcher {
        final MeBkbMoreNetConfigActivity screen;

        IpTextWatcher(MeBkbMoreNetConfigActivity screen) {
            this.screen = screen;
        }

        /**
         * Subclasses override only this method to store their own field; the Save check in
         * afterTextChanged is shared.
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

        @Override
        public void afterTextChanged(Editable s) {
            keep(s.toString());
            // Save is re-evaluated against the selected port on every change, including the
            // setText calls from fillFields.
            screen.tv_save.setEnabled(screen.isChanged(screen.selectItem));
        }
    }

    static final class MaskTextWatcher extends IpTextWatcher {
        MaskTextWatcher(MeBkbMoreNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.maskValue = text;
        }
    }

    static final class GatewayTextWatcher extends IpTextWatcher {
        GatewayTextWatcher(MeBkbMoreNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.gatewayValue = text;
        }
    }

    static final class DnsTextWatcher extends IpTextWatcher {
        DnsTextWatcher(MeBkbMoreNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.dnsValue = text;
        }
    }
}
