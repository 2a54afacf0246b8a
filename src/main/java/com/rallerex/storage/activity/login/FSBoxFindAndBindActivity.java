/*
 * Finds a storage box on the local network and binds the signed-in account to it, then opens the
 * main screen. onCreate reads the saved login response and the "account" and "serial" extras. It
 * then starts an SSDP search, either for that serial or for any device, and both searches report
 * to one shared callback. That callback probes each address of a single found box over the device
 * socket, or, when a serial was given, falls back to fetching a remote IP. Once a box is usable,
 * the steps run as MessageHandler messages in a fixed order: 2 login, 3 account submission, 4 bind
 * status, 5 box info, 100 main screen. Failures while finding the box or sending the bind request
 * lead to the not-found page or the serial-number input screen.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.FSBoxSNInputActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.HddNotFoundActivity;
import com.rallerex.storage.bean.BoxBindingRespBean;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.bean.ssdp.FSSsdpDevice;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.SsdpBoxManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找Box并绑定
 */
public class FSBoxFindAndBindActivity extends BaseActivity {
    private TextView tv_action_status;
    private ProgressBar pb_bind_action;

    /**
     * Built while the activity is constructed on the main thread, so its messages and posted
     * runnables run there even when they are sent from network callbacks.
     */
    private Handler handler = new MessageHandler(FSBoxFindAndBindActivity.this);

    /**
     * Restored from the object file store in onCreate and forwarded to CheckNewHddActivity when
     * the disk still needs setup.
     */
    private LoginRespBean loginResp;
    private String accountName;
    /**
     * A non-empty value selects the search by serial, allows the remote-IP fallback and sends bind
     * failures to the serial input screen; null and empty are treated alike.
     */
    private String serialNumber;

    /**
     * Set by submitBindRequest before message 3 is sent and read by submitAccountInfo, so that
     * step must not run before a successful bind response.
     */
    private BoxBindingRespBean bindingResp;

    private void initViews() {
        tv_action_status = findViewById(R.id.tv_action_status);
        pb_bind_action = findViewById(R.id.pb_bind_action);
    }

    /**
     * 显示未找到盒子界面
     */
    private void showNotFoundPage(final String serial) {
        // Callers include network and search callbacks, so the screen change is moved to the UI
        // thread; finish removes this screen so it cannot be returned to.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FSBoxFindAndBindActivity.this, UpnpNoFoundBoxActivity.class);
                intent.putExtra("account", accountName);
                // An empty serial is left out of the intent entirely rather than passed as an
                // empty extra.
                if (serial != null && !serial.isEmpty()) {
                    intent.putExtra("dev_serial", serial);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 查找大盒子并绑定
     */
    private void startFindAndBind() {
        tv_action_status.setText(R.string.finding_bakpal);
        if (serialNumber != null && !serialNumber.isEmpty()) {
            LogUtil.debug("startFindDeviceAndBind with SN:" + serialNumber);
            findDeviceBySerial();
        } else {
            LogUtil.debug("startFindDeviceAndBind without SN");
            findAnyDevice();
        }
    }

    /**
     * When a serial is known, a failed local search is not final: the remote IP lookup runs next.
     * On success that path sets the base URL and calls initBind directly, without the socket
     * readiness check.
     */
    private SsdpBoxManager.SsdpCallback deviceFinderCallback = new SsdpBoxManager.SsdpCallback() {

        @Override
        public void onError(String reason) {
            if (serialNumber != null && !serialNumber.isEmpty()) {
                SsdpBoxManager.getInstance().fetchUnbindRemoteIp(serialNumber,
                        FSBoxFindAndBindActivity.this, new SsdpBoxManager.RemoteCallback() {
                            @Override
                            public void onSuccess(String ip) {
                                SsdpBoxManager.getInstance().setBaseUrl(ip);
                                initBind();
                            }

                            @Override
                            public void onFailure(String reason) {
                                showNotFoundPage(serialNumber);
                            }
                        });
            } else {
                showNotFoundPage(serialNumber);
            }
        }

        @Override
        public void onDevicesFound(List<FSSsdpDevice> devices) {
            LogUtil.debug("Find devices:" + devices.size());
            // Only exactly one device continues. Zero devices, or several, show the not-found
            // page, and the found serial is saved to preferences before its addresses are probed.
            if (devices.size() == 1) {
                FSSsdpDevice device = devices.get(0);
                LogUtil.debug("Find single device:" + device.getDeviceSerial());
                AppPrefs.setSerial(FSBoxFindAndBindActivity.this, device.getDeviceSerial());
                tryIpAddresses(device);
            } else {
                showNotFoundPage(serialNumber);
            }
        }
    };

    /**
     * Addresses are probed in list order, and the loop stops at the first one whose socket returns
     * device info.
     */
    private void tryIpAddresses(FSSsdpDevice device) {
        List<String> ipaddrs = device.getIpaddressList();
        for (int i = 0; i < ipaddrs.size(); i++) {
            if (checkBoxReady(ipaddrs.get(i))) {
                break;
            }
        }
    }

    /**
     * 根据sn查找大盒子
     */
    private void findDeviceBySerial() {
        SsdpBoxManager.getInstance().searchSsdpDevicesByIp(serialNumber, this, deviceFinderCallback);
    }

    /**
     * 获取所有设备
     */
    private void findAnyDevice() {
        SsdpBoxManager.getInstance().searchSsdpDevices(this, deviceFinderCallback);
    }

    /**
     * Points the shared socket client at the address and asks for device info; null means no
     * reply, so false lets the caller try the next address. Any reply commits the IP and returns
     * true, even when the box then needs disk setup rather than binding. An empty HDD serial opens
     * HddNotFoundActivity. An initialized box with a formatted disk moves to step 2. Anything else
     * opens CheckNewHddActivity, with FLAG_IS_ALL_INIT true when the disk is unformatted.
     */
    private boolean checkBoxReady(String ip) {
        LogUtil.debug("check is box ready with ipaddress:" + ip);
        DeviceSocketClient.getInstance().setHostAddress(ip);
        final DeviceSocketClient.DeviceInfo2 deviceInfo = DeviceSocketClient.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            SsdpBoxManager.getInstance().useBoxIp(FSBoxFindAndBindActivity.this, ip);
            if (TextUtils.isEmpty(deviceInfo.getHddSerial())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FSBoxFindAndBindActivity.this, HddNotFoundActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (deviceInfo.isBoxInitialized() && deviceInfo.isHddFormatted()) {
                handler.sendEmptyMessage(2);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FSBoxFindAndBindActivity.this, CheckNewHddActivity.class);
                        intent.putExtra("bean", loginResp);
                        intent.putExtra("FLAG_IS_ALL_INIT", !deviceInfo.isHddFormatted());
                        intent.putExtra("account", getIntent().getStringExtra("account"));
                        // Request code 0 is matched in onActivityResult, where result code 1
                        // resumes the flow at step 2.
                        startActivityForResult(intent, 0);
                    }
                });
            }
        }

        return deviceInfo != null;
    }

    /**
     * Logs in with this phone's device id and the stored account number. A successful JSON body
     * supplies serial_num, encrypted_session_key and encrypted_sn_sig_md5, which go unchanged to
     * submitBindRequest. A non-success response is turned into a what-0 message carrying the
     * localized error text.
     */
    private void initBind() {
        final String deviceId = DeviceIdProvider.getDeviceId(this);
        final String accountNum = AppPrefs.getAccountNumber(this);
        // initBind can run from a network callback, so the status text is set on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_action_status.setText(R.string.binding_bakpal);
            }
        });
        BoxApi.login(deviceId, accountNum, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        LogUtil.error("initBind() 请求失败， 弹出Upnp盒子找不到界面");
                        showNotFoundPage(serialNumber);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    try {
                        JSONObject jo = new JSONObject(fsResponse.getBodyString());
                        String serialNum = jo.getString("serial_num");
                        String encryptedSessionKey = jo.getString("encrypted_session_key");
                        String encryptedSnSigMd5 = jo.getString("encrypted_sn_sig_md5");
                        submitBindRequest(serialNum, encryptedSessionKey, encryptedSnSigMd5);
                    } catch (JSONException e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                } else {
                    handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(fsResponse.getErrorCode()).localizedErrorString()));
                }
            }
        });
    }

    /**
     * Sends the three encrypted values from the login response. The body is decoded first as a
     * ResultBean and then as binding data, and an err of 0 advances to step 3. On a network
     * failure or a non-zero err, the user sees a toast and is routed: to the serial input screen
     * when a serial was given, otherwise to the not-found page.
     */
    private void submitBindRequest(String serialNum, String encryptedSessionKey, String encryptedSnSigMd5) {
        LogUtil.debug(serialNum);
        BoxApi.postEncodedData(serialNum, encryptedSessionKey, encryptedSnSigMd5, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(buildMessage(e.getMessage()));
                showToastMessage(e.getMessage());

                if (serialNumber != null && !serialNumber.isEmpty()) {
                    openSnInput();
                } else {
                    showNotFoundPage(serialNumber);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
                // Parsed before err is checked, so bindingResp is already set when message 3
                // reaches submitAccountInfo.
                bindingResp = ProtocolCodec.parseBoxBinding(result);
                if (result.getErr() == 0) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage((int) result.getErr(),
                            ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString()));
                    showToastMessage(result.getMsg());

                    if (serialNumber != null && !serialNumber.isEmpty()) {
                        openSnInput();
                    } else {
                        showNotFoundPage(serialNumber);
                    }
                }
            }
        });
    }


    /**
     * Holds the activity only weakly so queued messages do not keep a destroyed screen alive;
     * messages that arrive after it is collected are dropped.
     */
    public static class MessageHandler extends Handler {
        private WeakReference<FSBoxFindAndBindActivity> activityRef;

        MessageHandler(FSBoxFindAndBindActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FSBoxFindAndBindActivity activity = activityRef.get();
            if (activity == null) return;

            // The values 2, 3, 4, 5 and 100 are the bind steps in their required order, and each
            // step's callback sends the next value.
            switch (msg.what) {
                case 0:
                    break;
                case 2:
                    activity.initBind();
                    break;
                case 3:
                    activity.submitAccountInfo();
                    break;

                case 4:
                    activity.checkBindStatus();
                    break;

                case 5:
                    activity.completeBinding();
                    break;

                case 100:
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    LogUtil.debug("Tim=== Start MainActivity");
                    activity.sendBroadcast(new Intent("closeAll"));
                    break;
            }
        }
    }

    /**
     * 向盒子提交账号信息
     */
    private void submitAccountInfo() {
        // Sends the session key, the password as decimal text and the remote account credentials
        // from bindingResp, with both signatures Base64-encoded. Base64.DEFAULT wraps lines and
        // ends with a newline. A successful response moves on to step 4; failures only show a
        // toast.
        BoxApi.registerDevice(DeviceIdProvider.getDeviceId(this),
                bindingResp.getSessionKey(),
                Base64.encodeToString(bindingResp.getSessionKeySignature(), Base64.DEFAULT),
                String.valueOf(bindingResp.getPassword()),
                Base64.encodeToString(bindingResp.getPasswordSignature(), Base64.DEFAULT),
                bindingResp.getRemoteAccount(),
                bindingResp.getRemotePassword(),
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 提交失败
                        handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                        showToastMessage(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        FSResponse fsResponse = FSResponse.wrap(response);
                        if (fsResponse.isSuccessfully()) {
                            handler.sendEmptyMessage(4);
                        } else {
                            ErrorHandler.ErrorMessage error = new ErrorHandler.ErrorMessage(fsResponse.getErrorCode());
                            showToastMessage(error.localizedErrorString());
                        }
                    }
                });
    }

    /**
     * 获取盒子信息后进入主界面
     */
    private void completeBinding() {
        // The box info outcome does not change the flow, because success and failure both send 100
        // to open the main screen.
        BoxApi.getBoxInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Wraps text under the "msg" key in a what-0 message.
     */
    public Message buildMessage(String msg) {
        Message m = new Message();
        m.what = 0;
        Bundle b = new Bundle();
        b.putString("msg", msg);
        m.setData(b);
        return m;
    }

    /**
     * 打开盒子序列号录入界面
     */
    private void openSnInput() {
        Intent intent = new Intent(FSBoxFindAndBindActivity.this, FSBoxSNInputActivity.class);
        intent.putExtra("account", accountName);
        startActivity(intent);
    }

    public void checkBindStatus() {
        // Both outcomes send message 5, so the user info result does not block completion.
        BoxApi.getUserInfo(new Callback() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the disk setup screen (request 0) resumes binding at step 2; other
        // results leave the screen waiting.
        if (requestCode == 0 && resultCode == 1) {
            handler.sendEmptyMessage(2);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsbox_find_and_bind);
        loginResp = (LoginRespBean) ObjectFileStore.readFromFile("LOGINRESPBEAN");
        accountName = getIntent().getStringExtra("account");
        serialNumber = getIntent().getStringExtra("serial");

        initViews();
        // Views must be bound first, because startFindAndBind writes the status text at once.
        startFindAndBind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the user cannot leave while finding or binding is in
        // progress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
