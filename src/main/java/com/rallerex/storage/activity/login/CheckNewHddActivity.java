/*
 * Prepares the box's disk and then binds the box to this phone and account, ending on
 * MainActivity. Confirming the format dialog runs initHdd or initBox on a worker thread, with this
 * activity receiving progress; a successful, active finish starts an SSDP connectivity check that
 * retries while the box is unreachable. Once the box is reached and no box token is stored, the
 * steps chain as login, postEncodedData, registerDevice, getUserInfo, getBoxInfo. Most network
 * callbacks post a message code to handler so that the next step runs on the main thread. Errors
 * are posted as MSG_SHOW_ERR, with the text under "msg", and shown in a dialog.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.bean.BoxBindingRespBean;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CheckNewHddActivity extends BaseActivity implements DeviceSocketClient.ProgressCallback {
    private View hddInitLayout, hddErrorLayout;
    private TextView errorMessageView;
    /**
     * The first content, hidden once formatting starts; hddInitLayout and hddErrorLayout then take
     * turns for progress and for a failure with a retry.
     */
    private View contentLayout;
    private MediaType octetStreamType = MediaType.parse("application/octet-stream");
    /**
     * Set on the OkHttp thread in bindBoxBySerial before BIND_ACCESS_SERVER_SETUP_SUCCESS_MSG is
     * posted, so submitBinding, which that message triggers, always finds it filled.
     */
    private BoxBindingRespBean boxBindingResp;
    /**
     * Counts failed connectivity attempts over the whole life of the activity; it is never reset.
     */
    private int retryCount = 0;
    private LoginRespBean loginResp;
    /**
     * Retry budget traced: the first connect comes from startConnectivityCheck; failure k sets
     * retryCount to k and retries while k < 30, so there are 30 attempts and 29 waits of 20 s (580
     * s) before BridgeNotFoundBoxActivity opens.
     */
    private SsdpBoxManager.ConnectCallback connectivityCallback = new SsdpBoxManager.ConnectCallback() {
        @Override
        public void onError(final String errMgs) {
            LogUtil.verbose("CheckBoxConnectivityStatus"
                    + "失败，"
                    + " 重试次数=" + retryCount);
            retryCount++;
            if (retryCount < 30) {
                // Blocks whatever thread delivers onError for 20 seconds before the next attempt.
                SystemClock.sleep(20 * 1000);
                LogUtil.verbose("重试次数=" + retryCount + " 继续尝试。。");
                // onDestroy nulls the field, so a destroyed activity starts no further attempt;
                // the retry passes this anonymous callback itself rather than the field.
                if (connectivityCallback != null) {
                    SsdpBoxManager.getInstance().connect(true, this);
                }
            } else {
                // Starting a screen and finishing are done on the main thread, since onError may
                // arrive on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.verbose("重试次数=" + retryCount + " 次数达到上限 显示找盒子失败。。");
                        startActivity(new Intent(CheckNewHddActivity.this, BridgeNotFoundBoxActivity.class));
                        finish();
                    }
                });
            }
        }

        @Override
        public void onResult(boolean success, String baseUrl) {
            LogUtil.verbose("CheckBoxConnectivityStatus"
                    + "成功，"
                    + " 重试次数=" + retryCount);
            SsdpBoxManager.getInstance().setBaseUrl(baseUrl);
            String boxToken = AppPrefs.getBoxToken(CheckNewHddActivity.this);
            // A stored token of "unknown" is taken to mean that the box is not bound yet, so
            // binding starts; any other token means this screen just closes.
            if (boxToken.equals("unknown")) {
                prepareBinding();
            } else {
                finish();
            }
        }
    };
    /**
     * Chooses initHdd (true) or initBox (false) in runHddInit; it comes from the FLAG_IS_ALL_INIT
     * extra, which defaults to true.
     */
    public boolean initAll = true;

    /**
     * Sends the three values from the login reply; on err 0 the parsed binding is kept and
     * submitBinding follows through the handler, and otherwise the remote error code becomes a
     * localized MSG_SHOW_ERR.
     */
    private void bindBoxBySerial(String fogSerial, String fogSessionKey, String fogSignKey) {
        LogUtil.debug(fogSerial);
        LogUtil.debug(fogSessionKey);
        LogUtil.debug(fogSignKey);
        showLoadingWithMessage("开始请求绑定盒子...");
        BoxApi.postEncodedData(fogSerial, fogSessionKey, fogSignKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(buildMessage(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResultBean resp = ProtocolCodec.parseResultBean(response.body().bytes());
                // Parsed before err is checked; the result is used only on the success path.
                boxBindingResp = ProtocolCodec.parseBoxBinding(resp);
                if (resp.getErr() == 0) {
                    handler.sendEmptyMessage(BIND_ACCESS_SERVER_SETUP_SUCCESS_MSG);
                } else {
                    handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage((int) resp.getErr(), ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString()));
                }
            }
        });
    }

    /**
     * Initialization runs off the main thread; its outcome returns through onFinished or onError,
     * which are this activity's ProgressCallback methods.
     */
    private void runHddInit() {
        new Thread() {
            @Override
            public void run() {
                if (initAll) {
                    DeviceSocketClient.getInstance().initHdd(CheckNewHddActivity.this);
                } else {
                    DeviceSocketClient.getInstance().initBox(CheckNewHddActivity.this);
                }
            }
        }.start();
    }

    /**
     * 显示错误弹窗
     *
     * @param message 错误信息
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(null);
        builder.setTitle(R.string.global_error).setMessage(message);
        builder.setPositiveButton(getString(R.string.global_confirm), (dialog, which) -> {
            // 按钮点击, 暂无操作
        }).show();
    }

    private void bindViews() {
        contentLayout = findViewById(R.id.ll);
        hddInitLayout = findViewById(R.id.ll_initHdd);
        hddErrorLayout = findViewById(R.id.ll_initHdd_error);
        errorMessageView = findViewById(R.id.tv_err_msg);
        // Retry hides the error panel, shows progress again and repeats the same initHdd or
        // initBox choice.
        findViewById(R.id.tv_reInit).setOnClickListener(v -> {
            hddInitLayout.setVisibility(View.VISIBLE);
            hddErrorLayout.setVisibility(View.GONE);
            runHddInit();
        });
    }


    private void startConnectivityCheck() {
        SsdpBoxManager.getInstance().connect(true, connectivityCallback);
    }

    /**
     * Logs in with the device id and stored account; a successful JSON body must carry serial_num,
     * encrypted_session_key and encrypted_sn_sig_md5, and these go straight to bindBoxBySerial
     * from the callback thread.
     */
    private void prepareBinding() {
        showLoadingWithMessage("准备绑定中...");
        String deviceSn = DeviceIdProvider.getDeviceId(this);
        String userName = AppPrefs.getAccountNumber(this);
        LogUtil.debug(deviceSn);
        LogUtil.debug(userName);
        BoxApi.login(deviceSn, userName, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // A transport failure builds its dialog directly on the main thread; the
                        // other failure paths below go through MSG_SHOW_ERR instead.
                        showError(new ErrorHandler.ErrorMessage(e).localizedErrorString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    JSONObject js = null;
                    try {
                        js = new JSONObject(fsResponse.getBodyString());
                        String fogSerial = js.getString("serial_num");
                        String fogSessionKey = js.getString("encrypted_session_key");
                        String fogSignKey = js.getString("encrypted_sn_sig_md5");
                        bindBoxBySerial(fogSerial, fogSessionKey, fogSignKey);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                        // The loading view is dismissed on the main thread, while the error text
                        // reaches the dialog through the handler.
                        runOnUiThread(() -> dismissLoading());
                        handler.sendMessage(buildMessage(e.getMessage()));
                    }
                } else {
                    runOnUiThread(() -> dismissLoading());
                    handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(fsResponse.getErrorCode()).localizedErrorString()));
                }
            }
        });
    }

    /**
     * Sends the binding values from boxBindingResp: the numeric password as a decimal string, and
     * both signatures Base64-encoded with Android's DEFAULT flags; only a successful reply posts
     * MSG_GET_DEVICE_INIT_FLAG.
     */
    private void submitBinding() {
        showLoadingWithMessage("正在绑定盒子...");
        long password = boxBindingResp.getPassword();
        byte[] passwordSignature = boxBindingResp.getPasswordSignature();
        String remoteAccount = boxBindingResp.getRemoteAccount();
        String remotePasswd = boxBindingResp.getRemotePassword();
        String deviceID = DeviceIdProvider.getDeviceId(this);
        BoxApi.registerDevice(
                deviceID,
                boxBindingResp.getSessionKey(),
                Base64.encodeToString(boxBindingResp.getSessionKeySignature(), Base64.DEFAULT),
                String.valueOf(password),
                Base64.encodeToString(passwordSignature, Base64.DEFAULT),
                remoteAccount, remotePasswd, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoading();
                        handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        dismissLoading();
                        FSResponse resp = FSResponse.wrap(response);
                        if (resp.isSuccessfully()) {
                            handler.sendEmptyMessage(MSG_GET_DEVICE_INIT_FLAG);
                        }
                    }
                });
    }

    /**
     * The box-info reply is not read; success and failure both post LOGIN_SUCCESS, so this last
     * step never blocks the login.
     */
    private void completeLogin() {
        BoxApi.getBoxInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(LOGIN_SUCCESS);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handler.sendEmptyMessage(LOGIN_SUCCESS);
            }
        });
    }

    @Override
    public void onFinished(boolean success, boolean active) {
        // Only success combined with active moves on; any other combination leaves the progress
        // layout showing.
        if (success && active) {
            startConnectivityCheck();
        }
    }

    @Override
    public void onError(String error) {
        // Reports the failure twice: in a dialog through the handler, and inline in the error
        // panel that holds the retry.
        handler.sendMessage(buildMessage(error));
        hddInitLayout.setVisibility(View.GONE);
        hddErrorLayout.setVisibility(View.VISIBLE);
        errorMessageView.setText(error);
    }

    /**
     * Packs text under "msg" for MSG_SHOW_ERR; a null text, such as an exception with no message,
     * ends up as an empty dialog message, because getString returns its "" default for null.
     */
    public Message buildMessage(String msg) {
        Message message = new Message();
        message.what = MSG_SHOW_ERR;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.setData(bundle);
        return message;
    }

    /**
     * Message codes 0, 2, 5, 6, 7 and 8 are all distinct; handler dispatches each one to a step.
     */
    public static final int MSG_GET_DEVICE_INIT_FLAG = 0x06;
    public static final int MSG_SEND_CHK_SCODE = 0x07;
    public static final int MSG_SHOW_ERR = 0;

    public static final int LOGIN_SUCCESS = 5;

    public static final int BIND_ACCESS_SERVER_SETUP_SUCCESS_MSG = 2;

    /**
     * Created while the activity is constructed, so messages run on the main thread; the binding
     * chain goes 2 submitBinding, 6 queryBoxInit, 7 completeLogin, 5 MainActivity.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case BIND_ACCESS_SERVER_SETUP_SUCCESS_MSG:
                submitBinding();
                break;
            case LOGIN_SUCCESS:
                showToast(R.string.login_login_success);
                Intent intent = new Intent(CheckNewHddActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // Sent after MainActivity starts, so that receivers registered for "closeAll" can
                // close the earlier login screens.
                sendBroadcast(new Intent("closeAll"));
                break;
            case MSG_GET_DEVICE_INIT_FLAG:
                queryBoxInit();
                break;
            case MSG_SEND_CHK_SCODE:
                completeLogin();
                break;
            case MSG_SHOW_ERR:
                showError(msg.getData().getString("msg", ""));
                break;
            case MSG_SEND_WIFI_CODE:
                prepareBinding();
            default:
        }
        return false;
    });

    /**
     * The user-info reply is not inspected; both outcomes post MSG_SEND_CHK_SCODE to continue the
     * chain.
     */
    public void queryBoxInit() {
        BoxApi.getUserInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MSG_SEND_CHK_SCODE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handler.sendEmptyMessage(MSG_SEND_CHK_SCODE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Result code 2 tells a caller that started this screen for a result that the user backed
        // out.
        setResult(2);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckeck_new_hdd);
        loginResp = (LoginRespBean) getIntent().getSerializableExtra("bean");
        initAll = getIntent().getBooleanExtra("FLAG_IS_ALL_INIT", true);
        LogUtil.debug("是否初始化全部：" + initAll);
        bindViews();
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that a pending retry loop stops at its next failure.
        connectivityCallback = null;
        super.onDestroy();
    }

    /**
     * The formatting only starts from the dialog's positive button, which hides the first content
     * and shows progress; cancel just closes the dialog.
     */
    public void startInitNewHdd(View view) {
        new AlertDialog.Builder(this)
                .setIcon(null)
                .setTitle(R.string.init_new_hdd)
                .setMessage(R.string.init_new_hdd_msg)
                .setNegativeButton(R.string.global_cancel, null)
                .setPositiveButton(R.string.format,
                        (dialogInterface, i) -> {
                            contentLayout.setVisibility(View.GONE);
                            hddInitLayout.setVisibility(View.VISIBLE);
                            runHddInit();
                        }).show();
    }

    public static final int MSG_SEND_WIFI_CODE = 8;

}
