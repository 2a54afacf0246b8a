/*
 * Runs the phone-number and SMS-code login screen. The get-code button checks the number and asks
 * the server to send a code. On success it starts a 60-second countdown that keeps the button
 * disabled. The submit button posts the encoded phone and code to the login URL. A successful
 * login stores the session id, the account number and the parsed login response, then message 1 on
 * the shared handler runs checkBoxBinding, which opens either the box-binding screen or the main
 * screen. Network callbacks reach the views only through the handler or runOnUiThread.
 */
package com.rallerex.storage.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.LoginManager;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VerifyCodeLoginActivity extends BaseActivity {

    /**
     * Parsed login reply. It is written in the submitLogin callback before message 1 is sent, and
     * later passed to the binding screen as the bean extra.
     */
    private LoginRespBean loginResp;
    /**
     * Box info read back from the object file store in checkBoxBinding; null there means no bound
     * box is stored.
     */
    private BoxInfoBean boxInfo;
    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    private TextView timeText;
    private Button submitButton;
    /**
     * Countdown started after a code is sent. It stays null until the first successful request,
     * hence the null check in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Type 0 shows the fixed invalid-phone title and message and ignores info. Any other type
     * shows info under the generic error title. The confirm button has no listener, so it only
     * dismisses the dialog.
     */
    private void showError(int type, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(null);
        if (type == 0) {
            builder.setTitle(R.string.error_phone_number)
                    .setMessage(R.string.error_phone_invalid);
        } else {
            builder.setTitle(R.string.global_error)
                    .setMessage(info);
        }
        // Any exception thrown while building the button or showing the dialog is printed and
        // dropped rather than propagated.
        try {
            builder.setPositiveButton(getString(R.string.global_confirm), null)
                    .show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        findViewById(R.id.ib_back).setOnClickListener((v) -> finish());

        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        getCodeButton = findViewById(R.id.btn_get_code);
        timeText = findViewById(R.id.tv_time);
        submitButton = findViewById(R.id.btn_code_submit);

        // A bad number on the get-code path goes through handler message 0, which also resets the
        // code button. The submit path opens the dialog directly instead.
        getCodeButton.setOnClickListener((v) -> {
            if (StringUtil.isPhoneNumber(phoneInput.getText().toString())) {
                requestVerifyCode();
            } else {
                handler.sendMessage(buildMessage("请输入有效的号码"));
            }
        });

        submitButton.setOnClickListener((v) -> {
            if (StringUtil.isPhoneNumber(phoneInput.getText().toString())) {
                submitLogin();
            } else {
                showError(0, "");
            }
        });
    }

    /**
     * Encodes the phone, the code and the literal login type "phone" with ProtocolCodec into a
     * binary body, then posts it as application/octet-stream to the login URL.
     */
    private void submitLogin() {
        MediaType mt = MediaType.parse("application/octet-stream");

        LogUtil.debug("00000000");

        byte[] content = ProtocolCodec.login(phoneInput.getText().toString(), codeInput.getText().toString(), "phone");

        LogUtil.debug("123213213213123");

        RequestBody body = RequestBody.create(mt, content);

        LogUtil.debug("333333");

        Request request = new Request.Builder()
                .url(ApiUrls.getLoginUrl())
                .post(body)
                .build();

        LogUtil.debug("11111111");

        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                LogUtil.debug("222222222");
                // Transport failures become a localized text and go through handler case 0, which
                // resets the code button and shows the error dialog.
                handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e)
                        .localizedErrorString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.debug("4444444444");

                dismissLoading();

                // The whole body is read once. The result bean is decoded from these bytes, then
                // decoded again below to pass its buffer data to parseLoginResponse.
                byte[] bytes = response.body().bytes();

                ResultBean bean = ProtocolCodec.parseResultBean(bytes);
                // err 0 means the login succeeded. Any other value is cast to int and shown as a
                // remote-server error code.
                if (bean.getErr() == 0) {
                    loginResp = ProtocolCodec.parseLoginResponse(ProtocolCodec.parseResultBean(bytes).getBufferData());
                    Log.d("debug", "run: " + loginResp);
                    // The session id comes from the session-id response header, not the body. It
                    // is saved together with the typed phone number as the account.
                    String sessionId = response.headers().get("session-id");
                    AppPrefs.setSessionId(VerifyCodeLoginActivity.this, sessionId);
                    AppPrefs.setAccountNumber(VerifyCodeLoginActivity.this, phoneInput.getText().toString());
                    ObjectFileStore.writeToFile(loginResp, "LOGINRESPBEAN");
                    // Message 1 runs checkBoxBinding only after the session id, account and login
                    // response have been stored.
                    handler.sendEmptyMessage(1);

                } else {
                    handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage((int) bean.getErr(), ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString()));
                }

                dismissLoading();

            }
        });
    }

    /**
     * The button is greyed and made unclickable before the request, so further taps cannot start
     * another request. Each error branch below sends message 0, whose handler calls
     * resetCodeButton to enable it again.
     */
    private void requestVerifyCode() {
        showLoading2();
        getCodeButton.setTextColor(getColorValue(R.color.gray));
        getCodeButton.setClickable(false);
        timeText.setVisibility(View.VISIBLE);
        BoxApi.uploadBinary("login", phoneInput.getText().toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e)
                        .localizedErrorString()));
                dismissLoading();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();
                byte[] bytes = response.body().bytes();
                // The reply is read only as a result header. Its getUsedBytes value stands as the
                // status, and a null header means the bytes could not be parsed.
                QuotaTable table = ProtocolCodec.parseResultHeader(bytes);
                if (table != null) {
                    // Zero from getUsedBytes() is read as success. Any other value is passed on as
                    // a remote error code. A null header is reported as a generic error.
                    if (table.getUsedBytes() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Built inside runOnUiThread because CountDownTimer posts through
                                // a Handler of the creating thread, and its callbacks update
                                // views. It runs 60 000 ms with 1 000 ms ticks. Each tick shows
                                // whole seconds by integer division, so 42 300 ms left prints 42.
                                countDownTimer = new CountDownTimer(60 * 1000, 1000L) {
                                    @Override
                                    public void onFinish() {
                                        // When the minute ends, the button becomes clickable again
                                        // and the countdown text is hidden.
                                        resetCodeButton();
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        VerifyCodeLoginActivity.this.timeText.setText(String.format(VerifyCodeLoginActivity.this.getString(R.string.login_msm_time_protect), millisUntilFinished / 1000L));
                                    }
                                }.start();
                                showToast(R.string.login_sending_msm);
                            }
                        });
                    } else {
                        handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage((int) table.getUsedBytes(), ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString()));
                    }
                } else {
                    handler.sendMessage(buildMessage(getString(R.string.global_error)));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps pending ticks and onFinish from touching the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Undoes the disabled state set by requestVerifyCode: the button is clickable again, the
     * countdown text is hidden and the button text turns blue.
     */
    private void resetCodeButton() {
        getCodeButton.setClickable(true);
        timeText.setVisibility(View.GONE);
        getCodeButton.setTextColor(getColorValue(R.color.blue));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        initViews();
    }

    /**
     * Created during construction on the main thread, so it uses the main looper and every case
     * runs on the UI thread. what 0 carries an error text under the msg key, 1 means the login
     * data is stored, and 5 means the login is complete.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    resetCodeButton();
                    showError(1, msg.getData().getString("msg", ""));
                    break;
                case 1:
                    checkBoxBinding();
                    break;
                case 5:
                    // Opens the main screen, returns RESULT_OK to any caller, finishes, and sends
                    // the closeAll broadcast.
                    Toast.makeText(VerifyCodeLoginActivity.this, R.string.login_login_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(VerifyCodeLoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    VerifyCodeLoginActivity.this.setResult(RESULT_OK);
                    finish();
                    VerifyCodeLoginActivity.this.sendBroadcast(new Intent("closeAll"));
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Wraps an error text as a what-0 message. The handler reads it back with the msg key and
     * falls back to an empty string.
     */
    public Message buildMessage(String msg) {
        Message message = new Message();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.setData(bundle);
        return message;
    }

    /**
     * Calls getBoxInfo, but the reply body is not read. The choice rests on the BOXINFOBEAN object
     * in the file store: when it is missing, the binding screen opens with the login response and
     * account; when it is present, message 5 finishes the login.
     */
    public void checkBoxBinding() {

        BoxApi.getBoxInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e)
                        .localizedErrorString()));
            }

            @Override
            public void onResponse(Call call, Response response) {

                boxInfo = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
                if (boxInfo == null) {
                    // Posted so the navigation and the read of the phone field run on the main
                    // thread.
                    handler.post(() -> {
                        dismissLoading();
                        Intent intent = new Intent(VerifyCodeLoginActivity.this, FSBoxBindActivity.class);
                        intent.putExtra("bean", loginResp);
                        intent.putExtra("account", phoneInput.getText().toString());
                        VerifyCodeLoginActivity.this.startActivity(intent);
                        finish();
                    });
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with result code 1 registers a LoginManager listener. Its success sends
        // message 5 and its error text goes through message 0. Other results are ignored.
        if (requestCode == 0 && resultCode == 1) {
            LoginManager.getLoginManager().addListener(new LoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onError(String errText) {
                    handler.sendMessage(buildMessage(errText));
                }
            });
        }
    }
}
