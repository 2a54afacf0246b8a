/*
 * Connects a storage box to a chosen Wi-Fi network in bridge mode, then binds it to the signed-in
 * account. In boot mode it pushes the settings through DeviceSocketClient on a plain thread.
 * Otherwise it reads the box's network status over HTTP and posts a Wi-Fi config chosen from its
 * wired interface state. After a three-second wait it searches for the box, retrying with delays.
 * Once a usable box is found, the login, bind, register, user-info and box-info calls are chained
 * through Handler messages. Network callbacks post those message codes so each UI step runs on the
 * main thread in order.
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
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.BridgeNotFoundBoxActivity;
import com.rallerex.storage.activity.login.CheckNewHddActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbNetConfigActivity;
import com.rallerex.storage.bean.BoxBindingRespBean;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.ProtocolDetail;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.bean.ResultsBean;
import com.rallerex.storage.bean.net.FSNetworkStatusBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.util.StringUtil;
import com.rallerex.storage.view.ScanProgressView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeModeEstablishActivity extends BaseActivity {

    /**
     * Wi-Fi network picked on the previous screen, read from the RESULT_BEAN extra and passed as
     * is to every config call.
     */
    private ResultsBean resultsBean;
    private String  password;

    private ScanProgressView scanView;
    /**
     * Counts failed remote lookups in checkCallback.onError. It returns to 0 whenever a found URL
     * returns device info, and reaching 7 ends the search with the not-found screen.
     */
    private int retryCount = 0;
    /**
     * Chooses the setup path in loadIntentData and the search style in waitAndCheckBox. It is true
     * when the extra is absent.
     */
    private boolean bootBridgeMode = true;

    /**
     * The extra keys here must match those read in loadIntentData.
     */
    public static Intent createIntent(Context packageContext, ResultsBean wifi, ProtocolDetail detail,
                                      String password, boolean bootBridgeMode) {
        Intent intent = new Intent(packageContext, BridgeModeEstablishActivity.class);
        intent.putExtra("RESULT_BEAN", wifi);
        intent.putExtra("PASSWORD", password);
        intent.putExtra("PROTO_DETAIL", detail);
        intent.putExtra("BOOT_BRIDGE_MODE", bootBridgeMode);
        return intent;
    }

    private boolean bindingStarted;
    /**
     * Filled from the bind response in requestBindBox before message 2 is sent, so bindBox, which
     * runs on message 2, always sees it set.
     */
    private BoxBindingRespBean boxBinding;

    /**
     * Posts the serial, session key and signature taken from the login response. An err of 0 moves
     * the chain on with message 2, and any other err becomes message 0 carrying the localized
     * remote-server text.
     */
    private void requestBindBox(String sn, String sessionKey, String sign) {
        LogUtil.debug(sn);
        LogUtil.debug(sessionKey);
        LogUtil.debug(sign);
        showLoadingWithMessage("开始请求绑定盒子...");
        BoxApi.postEncodedData(sn, sessionKey, sign, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(createMessage(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into bytes. Both the result and the binding data are
                // parsed from that single result.
                ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
                boxBinding = ProtocolCodec.parseBoxBinding(result);
                // err is a long. A non-zero value is narrowed to int only to look up its error
                // message.
                if (result.getErr() == 0L) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendMessage(createMessage(new ErrorHandler.ErrorMessage((int)result.getErr(), ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString()));
                }
            }
        });
    }


    /**
     * Created along with the activity on the main thread. Network threads send messages here so
     * dialogs and screen changes run on the UI thread. Returning false leaves the message to the
     * Handler's own handleMessage as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.verbose("BridgeModeEstablishActivity handler message:"+msg.what);
            // Message order of the binding chain: 8 prepareBinding, then 2 bindBox, 6
            // requestBoxStatus, 7 finishSetupAndGoMain and finally 5.
            switch (msg.what) {
                case 2: // binding data received from the server
                    bindBox();
                    break;
                case 6: // box registered
                    requestBoxStatus();
                    break;
                case 7: // box status requested
                    finishSetupAndGoMain();
                    break;
                case 5: // open the main page
                    showToast(R.string.login_login_success);
                    startActivity(new Intent(BridgeModeEstablishActivity.this, MainActivity.class));
                    finish();
                    // Sent after the main page is started and this activity is finishing, using
                    // the closeAll action.
                    sendBroadcast(new Intent("closeAll"));
                    break;
                case 8: // box found, start binding
                    prepareBinding();
                    break;
                case 0: // request error
                    // Reads the "msg" key that createMessage writes, with an empty string if it is
                    // missing.
                    showErrorDialog(msg.getData().getString("msg", ""));
                    break;
            }
            return false;
        }
    });

    /**
     * Must run on the main thread. It is reached through message 0 or through runOnUiThread. The
     * confirm button only closes the dialog.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this).setIcon(null);
        builder.setTitle(R.string.global_error).setMessage(msg);
        builder.setPositiveButton(getString(R.string.global_confirm), (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * Sleeps the calling thread for three seconds, so it is only called from the setup thread or
     * an OkHttp callback. Boot mode searches by the stored serial through checkCallback. The other
     * mode resets its counter and connects through searchCallback.
     */
    private void waitAndCheckBox() {
        SystemClock.sleep(3*1000);
        if(bootBridgeMode) {
            String deviceSN = AppPrefs.getSerial(this);
            SsdpBoxManager.getInstance().searchBoxUrls(this,deviceSN,checkCallback);
        } else {
            // Resetting here gives each new search its full ten counted failures.
            mCurrentMaxCount = 0;
            SsdpBoxManager.getInstance().connectWithFlags(true,false,searchCallback);
        }
    }

    private void startScanAnimation() {
        scanView.showScanning();
    }

    /**
     * The refresh button jumps straight to finishSetupAndGoMain, which opens the main page
     * whatever getBoxInfo returns.
     */
    private void initScanView() {
        scanView = findViewById(R.id.scan_view);
        scanView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSetupAndGoMain();
            }
        });
    }

    /**
     * Reads the extras and starts the chosen setup path at once. It runs after initScanView
     * because the setup callbacks use scanView.
     */
    private void loadIntentData() {
        resultsBean = getIntent().getParcelableExtra("RESULT_BEAN");
        password = getIntent().getStringExtra("PASSWORD");
        bootBridgeMode = getIntent().getBooleanExtra("BOOT_BRIDGE_MODE", true);

        if (bootBridgeMode) {
            // The config call and waitAndCheckBox run on a new thread. Only the scan animation is
            // posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceSocketClient.getInstance().configureWifi(resultsBean,null,password);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startScanAnimation();
                        }
                    });
                    LogUtil.debug("Tim=== start check box connectivity  boot bridge");
                    waitAndCheckBox();
                }
            }).start();
        } else {
            // The non-boot path first fetches the box's current network status. The Wi-Fi settings
            // it then sends reuse that status's protocol, address, netmask, gateway and DNS.
            BoxApi.getNetworkInfo(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendMessage(createMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final FSResponse fs = FSResponse.wrap(response);
                    if (fs.isSuccessfully()) {
                        LogUtil.debug(fs.getBodyString());
                        try {
                            JSONObject obj = new JSONObject(fs.getBodyString());
                            // The body must be a JSON object holding an "info" object. A missing
                            // key throws JSONException, which is shown through message 0.
                            JSONObject info = obj.getJSONObject("info");
                            final FSNetworkStatusBean status = new FSNetworkStatusBean();
                            status.setNetworkStatusWithJson(info);
                            // When wired and on eth0.2, the config is saved and the page moves to
                            // MeBkbNetConfigActivity with a toast, without searching for the box.
                            if (status.getWiredConnected() && status.getDeviceName().equals("eth0.2")) { // 有线网络连接, 正常应配置eth0.2
                                BoxApi.applyWifiConfig(resultsBean, password, status.getProto(), status.getIpaddress(),
                                        status.getNetmask(), status.getGateway(), status.getDns(),new Callback() {

                                            @Override
                                            public void onFailure(Call call, IOException e) {

                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(BridgeModeEstablishActivity.this, R.string.wifi_config_saved, Toast.LENGTH_SHORT).show();
                                                        Intent intent = new Intent(BridgeModeEstablishActivity.this,MeBkbNetConfigActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                        });
                            } else { // 如果有线网络没连接，或者配置了eth0.1，则应配置apcli0
                                // The protocol from the current status is kept unless the device
                                // name is br-lan. For example, a "static" status on br-lan is sent
                                // as "dhcp", while on another device it stays "static".
                                String proto;
                                proto = status.getProto();
                                if (status.getDeviceName().equals("br-lan")) { // eth0.1网口连上了，只要保存配置为dhcp
                                    proto = "dhcp";
                                }
                                // Sent for the apcli0 interface. When a response arrives,
                                // waitAndCheckBox runs on this callback thread, so its sleep and
                                // search stay off the UI thread.
                                BoxApi.applyWifiSetting(resultsBean, "apcli0", password, proto, status.getIpaddress(),
                                        status.getNetmask(), status.getGateway(), status.getDns(), new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                handler.sendMessage(createMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startScanAnimation();
                                                    }
                                                });
                                                LogUtil.debug("Tim=== start check box connectivity");
                                                waitAndCheckBox();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            handler.sendMessage(createMessage(e.getMessage()));
                        }
                    }
                }
            });
        }
    }
    /**
     * Logs in with the device id and stored account number. The JSON response must contain
     * serial_num, encrypted_session_key and encrypted_sn_sig_md5, which are handed to
     * requestBindBox. A transport failure shows its dialog directly on the UI thread. Parse and
     * status errors go through message 0.
     */
    private void prepareBinding() {
        showLoadingWithMessage("准备绑定中...");
        String deviceId = DeviceIdProvider.getDeviceId(this);
        String accountNumber = AppPrefs.getAccountNumber(this);
        LogUtil.debug(deviceId);
        LogUtil.debug(accountNumber);
        bindingStarted = true;
        BoxApi.login(deviceId, accountNumber, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showErrorDialog(new ErrorHandler.ErrorMessage(e).localizedErrorString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    try {
                        JSONObject object = new JSONObject(fsResponse.getBodyString());
                        String sn = object.getString("serial_num");
                        String sessionKey = object.getString("encrypted_session_key");
                        String sign = object.getString("encrypted_sn_sig_md5");
                        requestBindBox(sn, sessionKey, sign);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                        handler.sendMessage(createMessage(e.getMessage()));
                    }
                } else {
                    // For a non-success status, the response's error code is mapped to localized
                    // text.
                    handler.sendMessage(createMessage(new ErrorHandler.ErrorMessage(fsResponse.getErrorCode()).localizedErrorString()));
                }
            }
        });
    }

    /**
     * Signatures are byte arrays sent as Base64 text; DEFAULT flags add line breaks, including a
     * trailing newline. Success sends message 6. A non-success response dismisses the loading
     * view and sends message 0.
     */
    private void bindBox() {
        showLoadingWithMessage("正在绑定盒子...");
        // Uses the device id plus the session key, password and remote credentials from
        // boxBinding. The password goes through String.valueOf before sending.
        BoxApi.registerDevice(DeviceIdProvider.getDeviceId(this),
                boxBinding.getSessionKey(), Base64.encodeToString(boxBinding.getSessionKeySignature(), Base64.DEFAULT),
                String.valueOf(boxBinding.getPassword()), Base64.encodeToString(boxBinding.getPasswordSignature(), Base64.DEFAULT),
                boxBinding.getRemoteAccount(), boxBinding.getRemotePassword(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoading();
                        handler.sendMessage(createMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        dismissLoading();
                        final FSResponse fsResponse = FSResponse.wrap(response);
                        if (fsResponse.isSuccessfully()) {
                            handler.sendEmptyMessage(6);
                        } else {
                            handler.sendMessage(createMessage(new ErrorHandler.ErrorMessage(fsResponse.getErrorCode()).localizedErrorString()));
                        }
                    }
                });
    }

    /**
     * Both outcomes send message 5, so a failed box-info call still leads to the main page.
     */
    private void finishSetupAndGoMain() {
        BoxApi.getBoxInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handler.sendEmptyMessage(5);
            }
        });

    }

    /**
     * Tries each found URL in list order and skips one fixed URL. The first URL that returns
     * device info resets retryCount. If the stored box token is "unknown", that URL becomes the
     * base URL and the loop returns. Otherwise the activity finishes.
     */
    private SsdpBoxManager.BoxUrlCallback checkCallback = new SsdpBoxManager.BoxUrlCallback() {
        @Override
        public void onUrlsFound(List<String> list) {
            LogUtil.debug("Tim=== start check box connectivity  onSuccess " + list.size());
            for (String url : list) {
                LogUtil.debug("Tim=== start check box connectivity  onSuccess url: " + url);
                if(url.equals("http://192.168.88.1:8081")) continue;
                // isLast is worked out with indexOf, which finds the first match. In [a, b, a] the
                // final a gets index 0, so isLast is false. It only changes logging in
                // checkIsInitBox.
                if (checkIsInitBox(url,list.indexOf(url)==list.size()-1)) {
                    LogUtil.verbose("CheckBoxConnectivityStatus成功， 重试次数="+retryCount);
                    retryCount = 0;
                    LogUtil.verbose("CheckBoxConnectivityStatus成功， 重试次数已经被重置 ="+retryCount);
                    if (AppPrefs.getBoxToken(BridgeModeEstablishActivity.this).equals("unknown")) {
                        SsdpBoxManager.getInstance().setBaseUrl(url);
                        LogUtil.verbose("CheckBoxConnectivityStatus成功， token is unknown");
                        return;
                    } else {
                        LogUtil.verbose("关闭页面");
                        BridgeModeEstablishActivity.this.finish();
                        break;
                    }
                }
            }
        }

        // A failed search asks for the remote address of the unbound box by serial. If found, that
        // address becomes the base URL and binding starts. Each failure adds one to retryCount.
        // While the count is below 7, it sleeps 20 seconds and searches again. That gives six
        // re-searches, 120 seconds of sleep, before the not-found screen opens.
        @Override
        public void onError(String errorMessage) {

            LogUtil.verbose("CheckBoxConnectivityStatus失败， 重试次数=" + retryCount);
            LogUtil.debug("Tim=== start check box connectivity  onFailure");
            String deviceSN = AppPrefs.getSerial(BridgeModeEstablishActivity.this);
            SsdpBoxManager.getInstance().fetchUnbindRemoteIp(deviceSN, BridgeModeEstablishActivity.this, new SsdpBoxManager.RemoteCallback() {
                @Override
                public void onSuccess(String url) {
                    SsdpBoxManager.getInstance().setBaseUrl(url);
                    BridgeModeEstablishActivity.this.prepareBinding();
                }

                @Override
                public void onFailure(String errorMessage) {
                    retryCount = retryCount + 1;
                    if (retryCount < 7) {
                        SystemClock.sleep(20000L);
                        LogUtil.verbose("重试次数=" + retryCount + " 继续尝试。。");
                        String deviceSN = AppPrefs.getSerial(BridgeModeEstablishActivity.this);
                        // checkCallback is null after onDestroy or once checkIsInitBox has started
                        // binding. In that case no new search is started.
                        if (checkCallback != null) {
                            SsdpBoxManager.getInstance().searchBoxUrls(BridgeModeEstablishActivity.this, deviceSN, checkCallback);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.verbose("重试次数=" + retryCount + " 次数达到上限 显示找盒子失败。。");
                                scanView.showReady("操作失败，请点击重试");
                                startActivity(new Intent(BridgeModeEstablishActivity.this, BridgeNotFoundBoxActivity.class));
                                BridgeModeEstablishActivity.this.finish();
                                LogUtil.verbose("关闭页面");
                            }
                        });

                    }
                }
            });
        }
    };

    /**
     * Points the socket client at the URL's host and asks it for device info. With no HDD serial
     * it opens HddNotFoundActivity. If the box is initialized and formatted, it sets the base URL
     * and starts binding. Otherwise it opens CheckNewHddActivity with FLAG_IS_ALL_INIT set to
     * !formatted, so initialized but unformatted gives true. The return is true whenever info is
     * non-null, even when only a screen was opened.
     */
    private boolean checkIsInitBox(String url,boolean isLast) {
        LogUtil.debug("check is init box url:" + url);
        DeviceSocketClient.getInstance().setHostAddress(StringUtil.extractHost(url));
        LogUtil.debug(StringUtil.extractHost(url));
        final DeviceSocketClient.DeviceInfo2 info = DeviceSocketClient.getInstance().getDeviceInfo();
        if (info == null) {
            Log.e("BridgeEstablishActivity", "checkIsInitBox: "+url+" 尝试失败");
            if(isLast) {
                Log.e("BridgeEstablishActivity", "checkIsInitBox: 最后一次尝试失败 : "+url+" 显示失败提醒");
            }
        } else {
            if (TextUtils.isEmpty(info.getHddSerial())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BridgeModeEstablishActivity.this, HddNotFoundActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                if (info.isBoxInitialized() && info.isHddFormatted()) {
                    SsdpBoxManager.getInstance().setBaseUrl(url);
                    prepareBinding();
                    // Clearing the callback stops later retries in onError from searching again.
                    checkCallback = null;
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            Intent intent = new Intent(BridgeModeEstablishActivity.this, CheckNewHddActivity.class);
                            intent.putExtra("FLAG_IS_ALL_INIT", !info.isHddFormatted());
                            intent.putExtra("account", getIntent().getStringExtra("account"));
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        return info != null;
    }

    /**
     * Wraps the text as a what-0 message under the "msg" key, which the handler shows in the error
     * dialog.
     */
    public Message createMessage(String msg) {
        Message message = new Message();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.setData(bundle);
        return message;
    }

    /**
     * Both outcomes send message 7. The user-info result is not read.
     */
    public void requestBoxStatus() {
        BoxApi.getUserInfo(new Callback() {  // 需要获取盒子状态
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handler.sendEmptyMessage(7);
            }
        });
    }

    // 获取wifi连接状态的广播
    BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * The receiver is registered here and unregistered in onDestroy. The two calls must stay
     * paired.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_wifi_establish);
        initScanView();
        loadIntentData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(myNetReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(myNetReceiver);
        // Nulling the callback makes the retry check in onError skip a new search once the page is
        // gone.
        checkCallback = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Counts failed connects in searchCallback. An "Unknown Network Type" error (case ignored)
     * waits 3 seconds and retries without counting. Other errors count, and a retry is made while
     * the count is below 10. Once ten have been counted, the next error shows the failure toast
     * and opens MeBkbNetConfigActivity.
     */
    private int mCurrentMaxCount = 0;
    private SsdpBoxManager.ConnectCallback searchCallback = new SsdpBoxManager.ConnectCallback() {
        @Override
        public void onError(String msg) {
            if(mCurrentMaxCount<10) {
                LogUtil.debug("Tim=== check is box url: mMaxCountOfCheckBoxConnectivity=" + mCurrentMaxCount);
                if(msg!=null&&msg.equalsIgnoreCase("Unknown Network Type")) {
                    SystemClock.sleep(3000);
                } else mCurrentMaxCount++;
                SsdpBoxManager.getInstance().connectWithFlags(true, false, searchCallback);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BridgeModeEstablishActivity.this, R.string.wifi_config_failed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(BridgeModeEstablishActivity.this,MeBkbNetConfigActivity.class);
                        startActivity(intent);
                        BridgeModeEstablishActivity.this.finish();
                    }
                });
            }
        }

        // Any result opens the network config screen and ends this page. This is posted to the
        // main thread because the callback may arrive off it.
        @Override
        public void onResult(boolean directConn, String boxUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(BridgeModeEstablishActivity.this, MeBkbNetConfigActivity.class);
                    startActivity(intent);
                    BridgeModeEstablishActivity.this.finish();
                }
            });
        }
    };

}
