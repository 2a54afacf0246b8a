/*
 * Lets the user view and edit the box's wired and Wi-Fi address settings and switch its hotspot.
 * Each onResume queries the network status, and the reply is parsed into one status bean per
 * interface and four settings lists: wired or Wi-Fi, each static or DHCP. A handler message then
 * refreshes the status texts, picks the active interface and fills the editors. The segment
 * control sets configMode, which decides which list fills the editors and whether they can be
 * edited. Text watchers copy the editor text into fields that hasChanges checks to enable the save
 * button, and saves and hotspot changes report back through the same handler.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.rallerex.storage.bean.net.NewFSNetworkStatusBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.IpUtils;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.StringUtil;
import com.rallerex.storage.view.ConfirmDialog;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.SegmentControlView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own segment control and to clicks on the interface rows, DNS rows, Wi-Fi setting,
 * hotspot row and save button; every asynchronous result comes back through handler.
 */
public class MeBkbProNetConfigActivity extends BaseActivity implements SegmentControlView.OnSegmentChangedListener, View.OnClickListener {


    private ImageView lineSelectIcon;
    private ImageView wifiSelectIcon;
    private ImageView dnsAutoIcon;
    private ImageView dnsMobileIcon;
    private EditText ipEdit;
    private EditText maskEdit;
    private EditText gatewayEdit;
    private EditText dnsFirstEdit;
    private EditText dnsEdit;
    private RelativeLayout wiredNetLayout;
    private RelativeLayout wifiNetLayout;
    private RelativeLayout dnsAutoLayout;
    private RelativeLayout dnsMobileLayout;
    private SegmentControlView segmentControl;
    TextView wiredStatusText;
    /**
     * configMode holds one of these, and switchNetType compares the reported proto with modeStatic.
     */
    static String modeStatic = "0"; //static
    static String modeDhcp = "1"; //dhcp
    /**
     * Last parsed status reply; while it is null, isConfigChanged returns false and
     * updateStatusText returns early.
     */
    NewFSNetworkStatusBean netStatusBean;
    /**
     * Keyed by wiredStatic, wiredDHCP, wifiStatic and wifiDHCP; loadNetWorkMap copies the four
     * lists out of it, and a missing key leaves that list null.
     */
    private Map<String, List<NewFSNetworkStatusBean>> netWorkMap;
    private static String wiredNetType = "wired";
    private static String wifiNetType = "wifi";
    private String displayedNetType; //wired or wifi
    private RelativeLayout wifiSettingLayout;
    /**
     * Hotspot state from the last status reply; hotApEnabled is also updated after a successful
     * switch and decides which Wi-Fi setting screen opens.
     */
    String hotSsid;
    boolean hotApEnabled;
    TextView wifiStatusText;

    /**
     * First entries of the wired and Wi-Fi status lists, or fresh beans when a list is empty; both
     * stay null until loadNetWorkMap runs, which the save click checks.
     */
    private NewFSNetworkStatusBean wiredStatus;
    private NewFSNetworkStatusBean wifiStatus;
    /**
     * These are read once at class load from RalleRexApplication.instance, so that must be set
     * before this class is first used.
     */
    static String wiredConnectedText = RalleRexApplication.appContext.getString(R.string.network_wired_connected);
    static String disconnectedText = RalleRexApplication.appContext.getString(R.string.ununited);
    /**
     * Starts empty, so before an interface is chosen hasChanges checks wifiStatus and getNetInfo
     * returns a fresh bean.
     */
    private String selectedNetType = "";
    /**
     * These four mirror the ip, mask, gateway and dns editors through the text watchers, and
     * isConfigChanged compares them rather than the editors; dnsFirstEdit has no watcher, so only
     * dnsEdit feeds dns.
     */
    String ipAddress = "";
    String dns = "";
    String gateway = "";
    String mask = "";
    Map<String, String> settingsMap = new HashMap<>();
    TextView hotNameText;
    private RelativeLayout hotLayout;
    TextView hotPasswordText;
    SwitchCompat hotSwitch;
    /**
     * Set from the password screen's result and sent with every hotspot switch; empty until then.
     */
    private String apPassword = "";
    LoadingDialog loadingDialog;
    ProgressBar switchProgress;
    String pendingValue = "";
    TextView saveButton;
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity, the
     * main thread; posted runnables and NetConfigHandlerCallback's messages both run there in
     * queue order.
     */
    Handler handler = new Handler(new NetConfigHandlerCallback(this));
    String TAG = "MoNetConfigActivity_xx:";


    private List<NewFSNetworkStatusBean> wiredStaticList;
    String configMode;//0 静态 1 dhcp
    private List<NewFSNetworkStatusBean> wiredDhcpList;
    private List<NewFSNetworkStatusBean> wifiStaticList;
    private List<NewFSNetworkStatusBean> wifiDhcpList;

    public MeBkbProNetConfigActivity() {
    }





    /**
     * The loading dialog shown here stays up through the save and the status re-query that
     * NetConfigApplyCallback starts; only handleMessage dismisses it, on the final result or on an
     * error.
     */
    private void saveNetConfig(String name, String proto, String ipaddress, String gateway, String isdns, String dns) {
        loadingDialog.show();
        ApiClient.setNetworkConfig(name, proto, ipaddress, gateway, isdns, dns, new NetConfigApplyCallback(this));
    }

    /**
     * An empty title hides the title view. With hasCancel false only the confirm button remains.
     */
    private void showConfirmDialog(boolean hasCancel, String title, String content, ConfirmDialog.OnConfirmListener confirmAction) {
        ConfirmDialog cdialog = new ConfirmDialog(this);
        cdialog.getTitleView().setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        cdialog.getTitleView().setText(title);
        cdialog.getMessageView().setText(content);
        cdialog.getCancelButton().setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        // The caller's action is wrapped so the confirm is logged before the action runs.
        cdialog.setOnConfirmListener(new DialogConfirmListener(this, confirmAction));
        cdialog.show();
    }

    private boolean isConfigChanged(NewFSNetworkStatusBean status) {
        // Nothing has been loaded yet, as during initViews, so nothing can be saved.
        if (this.netStatusBean == null) {
            return false;
        }
        boolean ipChanged = !(status.getIpaddress().equals(this.ipAddress));
        boolean maskChanged = !(status.getMask().equals(this.mask));
        boolean gatewayChanged = !(status.getGateway().equals(this.gateway));
        boolean dnsChanged = !(status.getDns().equals(this.dns));
        boolean protoChanged = !(status.getProto().equals(this.configMode));
        // An unchanged proto in DHCP mode means the addresses come from DHCP, so edits there never
        // enable saving; switching between static and DHCP gets past this check.
        if (!protoChanged && !this.configMode.equals(modeStatic)) {
            return false;
        }

        if (ipChanged) {
            LogUtil.debug("tim: change ipaddress");
        }
        // One change is enough, but all four fields must still be valid, so an empty or half-typed
        // field keeps the result false.
        return ((ipChanged || maskChanged || gatewayChanged || dnsChanged || protoChanged) && StringUtil.isIpAddress(this.dns) && IpUtils.isValidMask(this.mask) && StringUtil.isIpAddress(this.ipAddress) && StringUtil.isIpAddress(this.gateway));
    }

    /**
     * Setting text fires each editor's TextWatcher, so this also updates ipAddress, mask, gateway
     * and dns and recomputes the save button; a null bean clears all five editors.
     */
    private void fillEditors(NewFSNetworkStatusBean netConfig) {
        if (netConfig != null) {
            this.ipEdit.setText(netConfig.getIpaddress());
            this.maskEdit.setText(netConfig.getMask());
            this.gatewayEdit.setText(netConfig.getGateway());
            this.dnsEdit.setText(netConfig.getDns());
            // The first DNS editor shows the same value as dnsEdit, but only dnsEdit is read when
            // saving.
            this.dnsFirstEdit.setText(netConfig.getDns());
        } else {
            this.ipEdit.setText("");
            this.maskEdit.setText("");
            this.gatewayEdit.setText("");
            this.dnsEdit.setText("");
            this.dnsFirstEdit.setText("");
        }
    }

    /**
     * In DHCP mode both flags are false, so the reported values can be neither tapped nor edited.
     */
    private void setEditorsEnabled(boolean enabled) {
        this.ipEdit.setClickable(enabled);
        this.ipEdit.setEnabled(enabled);
        this.maskEdit.setClickable(enabled);
        this.maskEdit.setEnabled(enabled);
        this.gatewayEdit.setClickable(enabled);
        this.gatewayEdit.setEnabled(enabled);
        this.dnsFirstEdit.setClickable(enabled);
        this.dnsFirstEdit.setEnabled(enabled);
        this.dnsEdit.setClickable(enabled);
        this.dnsEdit.setEnabled(enabled);
    }

    /**
     * Sends the wanted state with the current apPassword; HotApCallback changes hotApEnabled and
     * the switch only on success.
     */
    final void setHotApState(boolean enable) {
        loadingDialog.show();
        ApiClient.setHotspotState(enable, this.apPassword, new HotApCallback(this, enable));
    }

    /**
     * Marks the row and records the type for later saves. It then fills the editors from the list
     * for this type and the current configMode.
     */
    private void selectNetType(String type) {
        this.updateTypeViews(type);
        this.selectedNetType = type;

        NewFSNetworkStatusBean bean = this.getSetNetConfig(type);
        fillEditors(bean);
    }

    private void updateTypeViews(String type) {
        this.displayedNetType = type;
        // The hidden tick is INVISIBLE, so it keeps its space in the layout.
        this.lineSelectIcon.setVisibility(type.equals(wiredNetType) ? View.VISIBLE : View.INVISIBLE);
        this.wifiSelectIcon.setVisibility(type.equals(wifiNetType) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns the first entry of the list for the selected interface and the given mode. A null or
     * empty list, no selected interface or an unknown mode gives a fresh bean instead. Example:
     * selectedNetType wifi with mode 1 reads wifiDhcpList.get(0).
     */
    private NewFSNetworkStatusBean getNetInfo(String mode) {
        NewFSNetworkStatusBean status = new NewFSNetworkStatusBean();
        if (mode.equals(modeStatic)) {
            if (this.selectedNetType.equals(wiredNetType)) {
                LogUtil.debug(TAG+"getNetInfo_静态，有线");
                status = this.wiredStaticList != null && wiredStaticList.size() != 0 ? this.wiredStaticList.get(0) : new NewFSNetworkStatusBean();
            } else if (this.selectedNetType.equals(wifiNetType)) {
                LogUtil.debug(TAG+"getNetInfo_静态，wifi");
                status = this.wifiStaticList != null && wifiStaticList.size() != 0 ? this.wifiStaticList.get(0) : new NewFSNetworkStatusBean();
            }
        } else if (mode.equals(modeDhcp)) {
            if (this.selectedNetType.equals(wiredNetType)) {
                LogUtil.debug(TAG+"getNetInfo_dhcp，有线");
                status = this.wiredDhcpList != null && wiredDhcpList.size() != 0 ? this.wiredDhcpList.get(0) : new NewFSNetworkStatusBean();
            } else if (this.selectedNetType.equals(wifiNetType)) {
                LogUtil.debug(TAG+"getNetInfo_dhcp，wifi");
                status = this.wifiDhcpList != null && wifiDhcpList.size() != 0 ? this.wifiDhcpList.get(0) : new NewFSNetworkStatusBean();
            }
        }

        return status;
    }


    /**
     * Any selected type other than wired, including the initial empty one, is checked against
     * wifiStatus.
     */
    final boolean hasChanges() {
        NewFSNetworkStatusBean status = this.selectedNetType.equals(wiredNetType) ? this.wiredStatus : this.wifiStatus;
        return this.isConfigChanged(status);
    }


    /**
     * Works like getNetInfo, but is keyed by the given type and the current configMode instead of
     * the selected type and a mode argument.
     */
    private NewFSNetworkStatusBean getSetNetConfig(String conType) {

        NewFSNetworkStatusBean status = new NewFSNetworkStatusBean();
        if (conType.equals(wiredNetType)) {
            //有线
            if (configMode.equals(modeStatic)) {
                //静态
                LogUtil.debug(TAG+"getSetNetconfig_静态，有线");
                status = this.wiredStaticList != null && wiredStaticList.size() != 0 ? this.wiredStaticList.get(0) : new NewFSNetworkStatusBean();
            } else if (configMode.equals(modeDhcp)) {
                LogUtil.debug(TAG+"getSetNetconfig_DHCP，有线");
                status = this.wiredDhcpList != null && wiredDhcpList.size() != 0 ? this.wiredDhcpList.get(0) : new NewFSNetworkStatusBean();
            }
        } else if (conType.equals(wifiNetType)) {
            if (configMode.equals(modeStatic)) {
                LogUtil.debug(TAG+"getSetNetconfig_静态，wifi");
                status = this.wifiStaticList != null && wifiStaticList.size() != 0?this.wifiStaticList.get(0):new NewFSNetworkStatusBean();
            } else if (configMode.equals(modeDhcp)) {
                LogUtil.debug(TAG+"getSetNetconfig_DHCP，wifi");
                status = this.wifiDhcpList != null && wifiDhcpList.size() != 0?this.wifiDhcpList.get(0):new NewFSNetworkStatusBean();
            }
        }

        return status;
    }


    /**
     * Must run after netStatusBean is set. Both statuses are reset to fresh beans before the first
     * list entries are taken, so a reply with an empty list leaves a blank bean rather than the
     * previous status.
     */
    final void loadNetWorkMap() {
        List<NewFSNetworkStatusBean> wiredStatusList = netStatusBean.getWorkStatusWiredList();
        List<NewFSNetworkStatusBean> wifiStatusList = netStatusBean.getWorkStatusWifiList();
        wiredStatus = new NewFSNetworkStatusBean();
        wifiStatus = new NewFSNetworkStatusBean();
        if(wiredStatusList.size() > 0){
           wiredStatus = wiredStatusList.get(0);
        }
        if(wifiStatusList.size() > 0){
            wifiStatus = wifiStatusList.get(0);
        }
        this.netWorkMap = netStatusBean.getNetWorkMap();
        this.wiredStaticList = netWorkMap.get("wiredStatic");
        this.wiredDhcpList = netWorkMap.get("wiredDHCP");
        this.wifiStaticList = netWorkMap.get("wifiStatic");
        this.wifiDhcpList = netWorkMap.get("wifiDHCP");
        LogUtil.debug(TAG+"netWorkMap");
    }

    /**
     * Parses the reply and sends the handler message the same way as fetchStatus, but shows no
     * loading dialog itself; after a save the dialog is already showing.
     */
    final void requestNetStatus() {
        ApiClient.queryNetworkConfig(new NetWorkMapCallback(this));
    }

    /**
     * An empty type picks the interface automatically: wired when it is active and has a proto,
     * else Wi-Fi on the same terms, else nothing changes. That form reads wiredStatus and
     * wifiStatus without null checks, so it is only called after loadNetWorkMap. Example: wired
     * inactive and Wi-Fi active with proto 1 selects segment 1 and then the Wi-Fi type.
     */
    final void switchNetType(String netType) {
        if (!netType.isEmpty()) {
            NewFSNetworkStatusBean status = netType.equals(wiredNetType) ? this.wiredStatus : this.wifiStatus;
            if (status == null) {
                return;
            }
            // Proto modeStatic selects segment 0 and any other proto selects segment 1. With an
            // explicit type, an inactive or proto-less status still selects the type but leaves
            // the segment alone.
            if (status.getActive() != 0 && !status.getProto().isEmpty()) {
                this.segmentControl.setSelectedIndex(status.getProto().equals(modeStatic) ? 0 : 1);
            }
        } else if (this.wiredStatus.getActive() != 0 && !this.wiredStatus.getProto().isEmpty()) {
            this.segmentControl.setSelectedIndex(this.wiredStatus.getProto().equals(modeStatic) ? 0 : 1);
            netType = wiredNetType;
        } else if (this.wifiStatus.getActive() != 0 && !this.wifiStatus.getProto().isEmpty()) {
            this.segmentControl.setSelectedIndex(this.wifiStatus.getProto().equals(modeStatic) ? 0 : 1);
            netType = wifiNetType;
        } else {
            return;
        }

        // The segment is set first; selectNetType then fills the editors from the list that
        // matches configMode.
        this.selectNetType(netType);
    }

    /**
     * handleMessage dismisses the dialog on either result.
     */
    final void fetchStatus() {
        this.loadingDialog.show();
        ApiClient.queryNetworkStatus(new NetStatusCallback(this));
    }

    /**
     * Must run after setContentView, because every view is looked up by id here.
     */
    private void initViews() {
        this.loadingDialog = DialogFactory.createCustomDialog(this);
        this.lineSelectIcon = this.findViewById(R.id.ig_select_line);
        this.wifiSelectIcon = this.findViewById(R.id.ig_select_wifi);
        this.dnsAutoIcon = this.findViewById(R.id.iv_dns_auto);
        this.dnsMobileIcon = this.findViewById(R.id.iv_dns_mobile);
        this.ipEdit = this.findViewById(R.id.et_ip);
        this.maskEdit = this.findViewById(R.id.et_net_mask);
        this.gatewayEdit = this.findViewById(R.id.et_gateway);
        this.dnsFirstEdit = this.findViewById(R.id.et_pro_dns_first);
        this.dnsEdit = this.findViewById(R.id.et_dns);
        this.wiredStatusText = this.findViewById(R.id.tv_wired_net_status);
        this.wifiStatusText = this.findViewById(R.id.tv_wireless_net_status);
        this.wiredNetLayout = this.findViewById(R.id.tv_wired_net);
        this.wifiNetLayout = this.findViewById(R.id.tv_wireless_net);
        this.dnsAutoLayout = this.findViewById(R.id.rl_dns_auto_layout);
        this.dnsMobileLayout = this.findViewById(R.id.rl_dns_mobile_layout);
        this.wifiSettingLayout = this.findViewById(R.id.rl_wifi_setting);
        this.segmentControl = this.findViewById(R.id.sc);
        this.saveButton = this.findViewById(R.id.tv_save);
        this.switchProgress = this.findViewById(R.id.pb_sw);
        this.hotSwitch = this.findViewById(R.id.sw_wifi_hot);
        this.hotNameText = this.findViewById(R.id.tv_wifi_hot_name);
        this.hotLayout = this.findViewById(R.id.rl_hot_layout);
        this.hotPasswordText = this.findViewById(R.id.tv_wifi_hot_password);
        this.hotSwitch.setOnCheckedChangeListener(new HotSwitchListener(this));
        this.hotLayout.setOnClickListener(this);
        this.findViewById(R.id.ib_back).setOnClickListener((v) -> {
            this.onBackPressed();
        });
        this.segmentControl.setOnSegmentChangedListener(this);
        this.wiredNetLayout.setOnClickListener(this);
        this.wifiNetLayout.setOnClickListener(this);
        this.dnsAutoLayout.setOnClickListener(this);
        this.dnsMobileLayout.setOnClickListener(this);
        this.wifiSettingLayout.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        // netStatusBean is still null here, so hasChanges returns false and the save button starts
        // disabled.
        this.saveButton.setEnabled(this.hasChanges());
        // Each editor gets its own watcher subclass, which stores the text in the matching field.
        this.ipEdit.addTextChangedListener(new IpTextWatcher(this));
        this.maskEdit.addTextChangedListener(new MaskTextWatcher(this));
        this.gatewayEdit.addTextChangedListener(new GatewayTextWatcher(this));
        this.dnsEdit.addTextChangedListener(new DnsTextWatcher(this));
    }


    /**
     * Sends the settings of the selected interface under that interface's reported name. proto and
     * isdns depend on whether configMode holds the modeDhcp constant, compared by reference: DHCP
     * sends proto 1 and isdns 0, and anything else sends proto 0 and isdns 1.
     */
    private void saveConfig() {
        NewFSNetworkStatusBean status = (this.selectedNetType.equals(wiredNetType) ? this.wiredStatus : this.wifiStatus);
        String name = status.getName();
        String proto = (this.configMode == modeDhcp ? "1" : "0");
        String isdns = (this.configMode == modeDhcp ? "0" : "1");
        int prefixLength = IpUtils.maskToPrefixLength(this.maskEdit.getText().toString());
        String fullIp = prefixLength == 0 ? this.ipEdit.getText().toString() : this.ipEdit.getText().toString() + '/' + prefixLength;
        String gateway = this.gatewayEdit.getText().toString();
        // The DNS comes from dnsEdit; dnsFirstEdit is not sent.
        this.saveNetConfig(name, proto, fullIp, gateway, isdns, this.dnsEdit.getText().toString());

    }

    /**
     * Returns early until the first status reply is loaded. Only an active value of exactly 1
     * counts as connected here, while switchNetType accepts any nonzero active; both rows use the
     * same connected text.
     */
    final void updateStatusText() {
        if(netStatusBean == null){
            return;
        }
        if(wifiStatus == null){
            return;
        }
        this.wifiStatusText.setText(this.wifiStatus.getActive() == 1 ? wiredConnectedText : disconnectedText);
        this.wiredStatusText.setText(this.wiredStatus.getActive() == 1 ? wiredConnectedText : disconnectedText);
    }

    @Override
    public void onSegmentChanged(int mode) {
        LogUtil.debug(TAG+"_onSegmentChanged:"+mode);
        boolean enabled;
        if ( mode == 0) {
            this.configMode = modeStatic;
            enabled = true;
        } else {
            this.configMode = modeDhcp;
            enabled = false;
        }

        this.setEditorsEnabled(enabled);
        NewFSNetworkStatusBean modeInfo = this.getNetInfo(this.configMode);
        fillEditors(modeInfo);
        updateStatusText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 comes only from the password screen's save, whose Intent carries the
        // password; the request code is not checked. The hotspot is then set again to its current
        // state so the new password takes effect.
        if (resultCode == 1) {
            this.apPassword = data.getStringExtra(MeBkbProWifiPwdActivity.apPwdExtraKey);
            LogUtil.debug(TAG+"apPwd received");
            this.setHotApState(this.hotApEnabled);
        }

    }

    @Override
    public void onClick(View view) {
        String type;
        switch(view.getId()) {
            // The password screen's result arrives in onActivityResult.
            case R.id.rl_hot_layout:
                this.startActivityForResult(new Intent(this, MeBkbProWifiPwdActivity.class), 0);
                return;
            case R.id.rl_wifi_setting:
                Intent intent;
                // With the hotspot on, Wi-Fi settings open the hotspot screen, unless the wired
                // row shows connected; then only an information dialog with a single confirm
                // button appears. With the hotspot off the plain Wi-Fi configuration screen opens.
                if (this.hotApEnabled) {
                    // Compares the displayed text, so the result depends on updateStatusText
                    // having run.
                    if (this.wiredStatusText.getText().toString().equals(wiredConnectedText)) {
                        this.showConfirmDialog(false, "", this.getResources().getString(R.string.hot_open_and_close_hot_again_config), () -> {
                        });
                        return;
                    }
                    intent = new Intent(this, MeBkbProAPOpenWiFiConfigActivity.class);
                } else {
                    intent = new Intent(this, MeBkbProWiFiConfigActivity.class);
                }

                this.startActivity(intent);
                return;
            case R.id.tv_save:
                // Both statuses exist only after a status reply; before that the click does
                // nothing.
                if (this.wiredStatus != null && this.wifiStatus != null) {
                    this.saveConfig();
                    return;
                }

                return;
            // Row taps go through switchNetType, which sets the segment from the reported proto of
            // an active interface.
            case R.id.tv_wired_net:
                type = wiredNetType;
                break;
            case R.id.tv_wireless_net:
                type = wifiNetType;
                break;
            default:
                return;
        }

        this.switchNetType(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_me_bkb_pro_net_config);
        // Static is the starting mode. configMode must be non-null before getSetNetConfig or
        // isConfigChanged call equals on it.
        this.configMode = modeStatic;
        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the screen after returning from the Wi-Fi or password
        // screens.
        this.fetchStatus();
    }


    /** what 1: a status has arrived and is shown; any other what is a failed request's code. */
    static final class NetConfigHandlerCallback implements Handler.Callback {
        private final MeBkbProNetConfigActivity screen;

        NetConfigHandlerCallback(MeBkbProNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Either outcome ends the pending request, so the loading dialog and the hotspot
            // progress bar are hidden first.
            screen.loadingDialog.dismiss();
            screen.switchProgress.setVisibility(View.GONE);
            if (msg.what == 1) {
                screen.updateStatusText();
                // An empty type lets switchNetType pick the active interface and fill the editors.
                screen.switchNetType("");
                screen.hotNameText.setText(screen.hotSsid);
                // A programmatic setChecked is not a press, so HotSwitchListener sends no request.
                screen.hotSwitch.setChecked(screen.hotApEnabled);
                screen.saveButton.setEnabled(screen.hasChanges());
            } else {
                Toast.makeText(screen, ApiCallback.describe(screen, msg.what), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    /** The interfaces with their state and settings, and the hotspot. */
    static class NetStatusCallback extends ApiCallback {
        final MeBkbProNetConfigActivity screen;

        NetStatusCallback(MeBkbProNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            try {
                // The reply is parsed here. The fields are assigned inside a posted runnable, and
                // message 1 is sent from that same runnable, so handleMessage always sees the new
                // state.
                JSONObject reply = new JSONObject(getResponse());
                NewFSNetworkStatusBean status = new NewFSNetworkStatusBean();
                status.setProNetWorkStatusList(reply);
                // getJSONObject throws when ap is missing, and any parse failure is reported as
                // error code -1.
                JSONObject ap = reply.getJSONObject("ap");
                screen.handler.post(() -> {
                    screen.netStatusBean = status;
                    screen.loadNetWorkMap();
                    // optInt gives 0 for a missing enable, so the hotspot then counts as off.
                    screen.hotApEnabled = ap.optInt("enable") == 1;
                    screen.hotSsid = ap.optString("ssid");
                    screen.handler.sendEmptyMessage(1);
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

    /** The settings again after a save. */
    static final class NetWorkMapCallback extends NetStatusCallback {
        NetWorkMapCallback(MeBkbProNetConfigActivity screen) {
            super(screen);
        }
    }

    /** Saved: the settings are loaded again. */
    static final class NetConfigApplyCallback extends ApiCallback {
        private final MeBkbProNetConfigActivity screen;

        NetConfigApplyCallback(MeBkbProNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            // The loading dialog from saveNetConfig stays until this re-query reports through the
            // handler.
            screen.requestNetStatus();
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** The hotspot switched on or off (enable); refused, the switch goes back. */
    static final class HotApCallback extends ApiCallback {
        private final MeBkbProNetConfigActivity screen;
        private final boolean enable;

        HotApCallback(MeBkbProNetConfigActivity screen, boolean enable) {
            this.screen = screen;
            this.enable = enable;
        }

        @Override
        protected void onSuccess() {
            // Success clears the dialog and progress bar directly instead of sending a message, so
            // the rest of the screen is not refreshed.
            screen.handler.post(() -> {
                screen.loadingDialog.dismiss();
                screen.switchProgress.setVisibility(View.GONE);
                screen.hotApEnabled = enable;
                screen.hotSwitch.setChecked(enable);
            });
        }

        @Override
        protected void onError(int errCode) {
            // The revert is queued before the error message, so the switch flips back before the
            // dialog, progress bar and toast are handled; hotApEnabled keeps its old value.
            screen.handler.post(() -> screen.hotSwitch.setChecked(!enable));
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** The user's taps switch the hotspot. */
    static final class HotSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final MeBkbProNetConfigActivity screen;

        HotSwitchListener(MeBkbProNetConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed is true only for the user's own toggle, so the setChecked calls in
            // handleMessage and HotApCallback never turn into new requests.
            if (buttonView.isPressed()) {
                screen.switchProgress.setVisibility(View.VISIBLE);
                screen.setHotApState(isChecked);
            }
        }
    }

    static final class DialogConfirmListener implements ConfirmDialog.OnConfirmListener {
        private final MeBkbProNetConfigActivity screen;
        private final ConfirmDialog.OnConfirmListener action;

        DialogConfirmListener(MeBkbProNetConfigActivity screen, ConfirmDialog.OnConfirmListener action) {
            this.screen = screen;
            this.action = action;
        }

        @Override
        public void onConfirm() {
            LogUtil.debug(screen.TAG + "confirmed");
            action.onConfirm();
        }
    }

    /** The typed address; the save button follows whether the form can be saved. */
    static class IpTextWatcher implements TextWatcher {
        final MeBkbProNetConfigActivity screen;

        IpTextWatcher(MeBkbProNetConfigActivity screen) {
            this.screen = screen;
        }

        /**
         * Subclasses override this to store into mask, gateway or dns, and share afterTextChanged.
         */
        void keep(String text) {
            screen.ipAddress = text;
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
            // Recomputed on every edit, including text set by fillEditors.
            screen.saveButton.setEnabled(screen.hasChanges());
        }
    }

    static final class MaskTextWatcher extends IpTextWatcher {
        MaskTextWatcher(MeBkbProNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.mask = text;
        }
    }

    static final class GatewayTextWatcher extends IpTextWatcher {
        GatewayTextWatcher(MeBkbProNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.gateway = text;
        }
    }

    static final class DnsTextWatcher extends IpTextWatcher {
        DnsTextWatcher(MeBkbProNetConfigActivity screen) {
            super(screen);
        }

        @Override
        void keep(String text) {
            screen.dns = text;
        }
    }
}
