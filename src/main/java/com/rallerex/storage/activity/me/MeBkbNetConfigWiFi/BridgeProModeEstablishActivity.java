/*
 * Drives the last stage of bridge-mode setup: joins the box's hotspot, finds the box, then either
 * opens the main screen or runs the SMB-password and online binding steps. Network and box queries
 * are asynchronous and take callback objects built with this activity. The handler's message codes
 * pick the next step, from password entry and binding to opening MainActivity. Launch goes through
 * newIntent, whose extras readIntentAndConnect reads in onCreate. The boot-mode flag chooses
 * between an SSDP search by stored serial and a flag-based poll. A connectivity receiver lives
 * from onCreate to onDestroy.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import android.support.v7.app.AlertDialog;

import com.rallerex.storage.R;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.activity.login.InputSmbLocalPwdActivity;
import com.rallerex.storage.activity.login.UpnpNoFoundBoxActivity;
import com.rallerex.storage.activity.login.bindingProcess.CheckProNewHddActivity;
import com.rallerex.storage.activity.login.bindingProcess.ConnectManager;
import com.rallerex.storage.bean.BoxBindingRespBean;
import com.rallerex.storage.bean.ProtocolDetail;
import com.rallerex.storage.bean.ResultsBean;
import com.rallerex.storage.bean.WifiProBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.view.ScanProgressView;

import java.util.List;

public class BridgeProModeEstablishActivity extends BaseActivity {
    /**
     * Message codes for the handler, which also handles the literal codes 2, 5 and 100; a new code
     * must avoid all seven values.
     */
    private static final int MSG_ERROR = 0;
    static final int PRO_NET_WORK = 7;
    static final int PRO_INPUT_SMB_PWD = 8;
    static final int QUERY_BOX_STATE = 9;


    ScanProgressView scanView;
    WifiProBean wifiBean;
    BoxBindingRespBean bindingResp;
    String wifiPassword;
    int connectStep = 0;
    String versionTag;
    /**
     * Set true when prepareBinding starts the binding-info request.
     */
    private boolean binding;

    /**
     * The WifiProBean extra must be non-null, since onCreate reads its fields without a check.
     * "VERSIONS" is always "pro" and ends up in versionTag.
     */
    public static Intent newIntent(Context context, WifiProBean wifiInfoBean, ProtocolDetail proDetail, String wifiPassword, boolean bootBridgeMode) {
        Intent intent = new Intent(context, BridgeProModeEstablishActivity.class);
        intent.putExtra("RESULT_BEAN", wifiInfoBean);
        intent.putExtra("PASSWORD", wifiPassword);
        intent.putExtra("PROTO_DETAIL", proDetail);
        intent.putExtra("BOOT_BRIDGE_MODE", bootBridgeMode);
        intent.putExtra("VERSIONS", "pro");
        return intent;
    }

    /**
     * Built during field initialisation on the thread creating the activity, so posted work runs
     * on that thread's looper. Returning false lets Handler.handleMessage run after this callback
     * too.
     */
    Handler handler = new Handler(message -> {
        LogUtil.debug("BridgeModeEstablishActivity handler message:" + message.what);
        switch (message.what) {
            case PRO_INPUT_SMB_PWD:
                inputSmbPwd();
                break;
            case MSG_ERROR:
                showError(message.getData().getString("msg", ""));
                break;
            case PRO_NET_WORK:
                checkProNetwork();
                break;
            case QUERY_BOX_STATE:
                queryBoxState();
                break;
            case 2:
                bindBoxOnline();
                break;

            // Code 5 finishes this screen before broadcasting "closeAll". Code 100 starts
            // MainActivity and broadcasts without calling finish here.
            case 5:
                showToast(R.string.login_login_success);
                startActivity(new Intent(BridgeProModeEstablishActivity.this, MainActivity.class));
                finish();
                sendBroadcast(new Intent("closeAll"));
                break;

            case 100:
                startActivity(new Intent(BridgeProModeEstablishActivity.this, MainActivity.class));
                sendBroadcast(new Intent("closeAll"));
                LogUtil.debug("BridgeProModeEstablishActivity :  Start MainActivity");
                break;

            default:
                break;
        }
        return false;
    });

    private void bindBox(String remoteAccount, String remotePassword, String serialNumber, final String sessionKey) {
        showLoadingWithMessage(getString(R.string.start_Binding_box));
        ApiClient.bindBox(remoteAccount, remotePassword, serialNumber, sessionKey, new BindBoxCallback(this));
    }

    private void loadBindingState(DeviceSocketClient.DeviceInfo2 status) {
        ConnectManager.getInstance().checkBoxReady(new BindStateCallback(this,status));
    }

    /**
     * 执行绑定
     */
    final void doBindBox(DeviceSocketClient.DeviceInfo2 status) {
        LogUtil.debug("BridgeProModeEstablishActivity :  doBindBox  Box_initial : " + status.isBoxInitialized() + " Hdd_formatted : " + status.isHddFormatted());
        // The main screen needs the box initialised and its disk formatted; if either flag is
        // false, the user goes to disk formatting instead.
        if (status.isBoxInitialized() && status.isHddFormatted()) {
            LogUtil.debug("BridgeProModeEstablishActivity :  doBindBox : 进入主页");
            handler.sendEmptyMessage(100);
        } else {
            LogUtil.debug("BridgeProModeEstablishActivity :  doBindBox : 进入格式化硬盘界面 ");

            // Posting runs the start on the handler's looper whatever thread called doBindBox.
            // Request code 0 gets no handling in onActivityResult.
            handler.post(() -> startActivityForResult(CheckProNewHddActivity.createIntent(BridgeProModeEstablishActivity.this, false), 0));
        }
    }

    /**
     * 检查是否获已经能够绑定 ,链接情况下的操作
     */
    final boolean checkSsdpDevices(List<String> ssdpDevices) {
        // URLs are checked in order, stopping at the first one after which the box reports ready.
        // For [a, b, c] with readiness after b, c is never checked and true is returned. An empty
        // list returns false.
        boolean detected = false;
        for (int i = 0; i < ssdpDevices.size(); i++) {
            String url = ssdpDevices.get(i);
            LogUtil.debug("BridgeProModeEstablishActivity :  checkBoxWithSsdpDeviceInfo url : " + url);
            SsdpBoxManager.getInstance().checkDeviceUrl(url);
            if (ConnectManager.getInstance().isBoxReady()) {
                LogUtil.debug("BridgeProModeEstablishActivity :  开始绑定 ");
                detected = true;
                break;
            }
        }
        return detected;
    }

    /**
     * Defaults to true, but readIntentAndConnect overwrites it from the BOOT_BRIDGE_MODE extra
     * before waitAndConnect can run.
     */
    private boolean mBootBridgeMode = true;


    private void waitAndConnect() {
        // Runs on the UI thread once the hotspot connection has had 3 s to settle.
        if (mBootBridgeMode) {
            LogUtil.debug("mBootBridgeMode:true");
            // Boot mode looks the box up by the serial stored in AppPrefs. The other branch resets
            // the retry counter before each poll starts.
            String serial = AppPrefs.getSerial(this);
            SsdpBoxManager.getInstance().searchBoxUrls(this, serial, boxSearchListener);
        } else {
            LogUtil.debug("mBootBridgeMode:false");
            searchRetry = 0;
            SsdpBoxManager.getInstance().connectWithFlags(true, false, boxPollListener);
        }
    }

    /**
     * 刷新扫描的状态
     */
    private void refreshScan() {
        scanView.showScanning();
    }

    private void bindBoxOnline() {
        showLoadingWithMessage(getString(R.string.Binding_box));

        // Combines the AppPrefs session id with the signed fields of bindingResp. bindingResp must
        // already hold the binding-info response, because it is dereferenced here without a check.
        String account = AppPrefs.getSessionId(this);
        String sessionKey= bindingResp.getSessionKey();
        String sessionKeySignature = bindingResp.getSessionKeySignatureStr();
        String password= bindingResp.getPasswordStr();
        String passwordSignature = bindingResp.getPasswordSignatureStr();
        String remoteAccount = bindingResp.getRemoteAccount();
        String remotePassword = bindingResp.getRemotePassword();

        BoxApi.registerDevice(DeviceIdProvider.getDeviceId(this), sessionKey , sessionKeySignature , password, passwordSignature , remoteAccount ,remotePassword , new SessionBindCallback(this,sessionKey));

    }

    /**
     * 显示错误
     */
    final void showError(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.global_error);
        builder.setMessage(msg);
        // Empty listener: the confirm button only dismisses the dialog.
        builder.setPositiveButton(getString(R.string.global_confirm), (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * 检查Pro的网络连通性
     */
    final void checkProNetwork() {
        BoxApi.getNetworkInfo(new ProNetworkCallback(this));
    }

    /**
     * 进入手动查询页面
     */
    final void goToUpnpNoFound() {
        // Hops to the UI thread so callers on other threads can use it. finish follows the start,
        // so back does not return here.
        runOnUiThread(() -> {
            startActivity(UpnpNoFoundBoxActivity.createIntent(this, AppPrefs.getSerial(this)));
            finish();
        });
    }

    /**
     * 输入SMB 密码的方法
     */
    final void inputSmbPwd() {
        final String serial = AppPrefs.getSerial(this);
        // Request code 7 pairs with the check in onActivityResult; only result code 8 from that
        // screen continues to prepareBinding.
        startActivityForResult(InputSmbLocalPwdActivity.createIntent(this, serial), 7);
    }

    /**
     * 准备绑定请求参数
     * box_Sn ,bindingAccessToken
     */
    private void prepareBinding() {
        showLoadingWithMessage(getString(R.string.prepare_Binding));
        String accessToken = AppPrefs.getSessionId(this);
        String snNumber = AppPrefs.getSerial(this);
        LogUtil.debug(accessToken);
        LogUtil.debug(snNumber);
        binding = true;
        ApiClient.requestBindingInfo(accessToken, snNumber, new BindingInfoCallback(this));
    }

    /**
     * 初始化控件
     */
    private void initScanView() {
        scanView = findViewById(R.id.scan_view);
        scanView.setOnRefreshClickListener(new RefreshClickListener(this));
    }

    private void readIntentAndConnect() {
        wifiBean = getIntent().getParcelableExtra("RESULT_BEAN");
        wifiPassword = getIntent().getStringExtra("PASSWORD");
        // A missing extra means boot mode.
        mBootBridgeMode = getIntent().getBooleanExtra("BOOT_BRIDGE_MODE", true);
        String parameter = wifiBean.getParameter();
        ResultsBean resultsBean = new ResultsBean();
        resultsBean.setSsid(wifiBean.getSsid());

        LogUtil.debug("BridgeProModeEstablishActivity :  startProConnToWiFi mBootBridgeMode : " + mBootBridgeMode);
        // There are three paths. Boot mode joins the hotspot. Non-boot mode with a parameter other
        // than "AP_start" only queries network info and returns. Non-boot mode with "AP_start"
        // joins the hotspot just like boot mode.
        if (mBootBridgeMode) {
            ConnectManager.getInstance().connectWifi(wifiBean.getSsid(), wifiPassword);//连接上设备热点
            handler.post(this::refreshScan);//动画
        } else {
            if (!parameter.equals("AP_start")) {
                LogUtil.debug("BridgeProModeEstablishActivity :  startProConnToWiFi getProNetworkStatus ");
                BoxApi.getNetworkInfo(new ProNetworkStatusCallback(this));
                return;
            }
            LogUtil.debug("BridgeProModeEstablishActivity :  startProConnToWiFi AP开启 网线断开时 ");
            ConnectManager.getInstance().connectWifi(wifiBean.getSsid(), wifiPassword);
            handler.post(this::refreshScan);
        }
        // Reached only on the two paths that joined the hotspot. The 3 s wait runs on a worker
        // thread, so the UI thread stays free; a closed screen starts no search.
        new Thread(() -> {
            SystemClock.sleep(3000L);
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    waitAndConnect();
                }
            });
        }).start();
    }

    /**
     * 查询当前Box状态
     */
    private void queryBoxState() {
        final String serial = AppPrefs.getSerial(BridgeProModeEstablishActivity.this);
        ConnectManager.getInstance().checkBoxReady(new BoxStateCallback(this));
    }

    public void handleBoxStatus(DeviceSocketClient.DeviceInfo2 status) {
        // Hands the box status on to the network-info callback along with this activity.
        BoxApi.getNetworkInfo(new BoxStatusCallback(this, status));
    }

    int searchRetry = 0;

    /**
     * Listeners that waitAndConnect passes to SsdpBoxManager; onDestroy sets boxSearchListener to
     * null.
     */
    SsdpBoxManager.BoxUrlCallback boxSearchListener = new BoxSearchCallback(this);

    SsdpBoxManager.ConnectCallback boxPollListener = new BoxPollCallback(this);

    /**
     * 构建错误信息
     */
    public Message buildErrorMessage(String errorMsg) {
        // Packs the text under "msg", the key the MSG_ERROR branch reads with an empty-string
        // default.
        Message message = new Message();
        message.what = MSG_ERROR;
        Bundle bundle = new Bundle();
        bundle.putString("msg", errorMsg);
        message.setData(bundle);
        return message;
    }

    // 网络发生变化的时候
    BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 from the SMB password screen with result code 8 continues. Other
        // results, including disk-format request 0, are ignored.
        if (requestCode == 7 && resultCode == 8) {
            prepareBinding();
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_wifi_establish);
        initScanView();
        versionTag = getIntent().getStringExtra("VERSIONS");
        readIntentAndConnect();
        // Registered after readIntentAndConnect and unregistered in onDestroy. The two calls must
        // stay paired, because unregistering a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        // Cleared after unregistering, so the destroyed activity no longer refers to its search
        // listener.
        boxSearchListener = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
