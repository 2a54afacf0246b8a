/*
 * Runs the SMS verification step of registration for the phone number passed in through
 * createIntent. Requesting a code disables the resend control and asks BoxApi.uploadBinary for a
 * register code. When the parsed header reports 0, it starts a 60-second countdown that re-enables
 * resend when it finishes. Submitting posts the number, the typed code and the device id; a 0
 * result stores the session id and login response, then opens the password screen. Failures from
 * either call become what-0 messages, which the Handler shows as error dialogs after re-enabling
 * resend.
 */
package com.rallerex.storage.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegisterVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_PHONE_NUMBER_KEY = "PHONE_NUMBER";
    /**
     * The only message code the handler acts on, and the one buildMessage always sets.
     */
    private static final int LOCAL_ERROR_MESSAGE = 0x0;
    private String phoneNumber;
    private ImageButton backBtn;
    private EditText et_code;
    private Button get_code;
    private Button btn_submit;
    private TextView tv_time;
    private CountDownTimer countDownTimer;
    /**
     * Created on the main thread, so error dialogs from network callbacks are shown there.
     * Returning false lets the Handler's own handleMessage run afterwards as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOCAL_ERROR_MESSAGE:
                    dismissLoading();
                    // Resend is re-enabled on every error, including verify failures, so the user
                    // can ask for a new code.
                    setResendEnabled(true);
                    showErrorDialog(1, msg.getData().getString("msg", ""));
                    break;
            }
            return false;
        }
    });

    /**
     * Stores the number under the key that onCreate reads; if another intent starts this screen,
     * phoneNumber is null.
     */
    public static Intent createIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, RegisterVerifyCodeActivity.class);
        intent.putExtra(EXTRA_PHONE_NUMBER_KEY, phoneNumber);
        return intent;
    }

    /**
     * errorType 0 shows the fixed invalid-phone dialog. Any other value shows message under the
     * generic error title. Exceptions from show() are caught.
     */
    private void showErrorDialog(int errorType, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(null);
        if (errorType == 0) {
            builder.setTitle(R.string.error_phone_number).setMessage(R.string.error_phone_invalid);
        } else {
            builder.setTitle(R.string.global_error).setMessage(message);
        }
        try {
            builder.setPositiveButton(getString(R.string.global_confirm), null).show();
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Posts to the UI thread, so network callbacks can call it. false shows the countdown text,
     * makes the button unclickable and greys it; true hides the text, makes the button clickable
     * again and restores the primary color.
     */
    private void setResendEnabled(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_time.setVisibility(enable ? View.GONE : View.VISIBLE);
                get_code.setClickable(enable);
                get_code.setTextColor(getColorValue(enable ? R.color.colorPrimary : R.color.gray));
            }
        });
    }

    private void bindViews() {
        backBtn = findViewById(R.id.register_code_back);
        et_code = findViewById(R.id.et_code);
        get_code = findViewById(R.id.btn_get_code);
        btn_submit = findViewById(R.id.btn_code_submit);
        tv_time = findViewById(R.id.tv_time);
        backBtn.setOnClickListener(this);
        get_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_code);
        phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER_KEY);
        bindViews();
    }

    /**
     * The code text is sent as typed, with no local check, so an empty code still reaches the
     * server.
     */
    private void verifyCode() {
        BoxApi.submitBinaryData(phoneNumber,
                et_code.getText().toString(), DeviceIdProvider.getDeviceId(this), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        byte[] bytes = response.body().bytes();
                        // The same bytes are decoded twice: once as a header for the status, and
                        // again as a ResultBean whose buffer holds the login response.
                        QuotaTable quotaTable = ProtocolCodec.parseResultHeader(bytes);
                        if (quotaTable != null) {
                            if (quotaTable.getUsedBytes() == 0) {
                                final LoginRespBean bean = ProtocolCodec.parseLoginResponse(ProtocolCodec.parseResultBean(bytes).getBufferData());
                                Log.d("debug", "run: " + bean);
                                // The session id and login response are stored before the password
                                // screen opens, under the same keys the password login uses.
                                String sessionId = response.headers().get("session-id");
                                AppPrefs.setSessionId(RegisterVerifyCodeActivity.this,sessionId);
                                ObjectFileStore.writeToFile(bean, "LOGINRESPBEAN");
                                handler.post(
                                        ()->{
                                            Intent intent = new Intent(RegisterVerifyCodeActivity.this, RegisterSetPasswordActivity.class);
                                            intent.putExtra("account", phoneNumber);
                                            intent.putExtra("bean", bean);
                                            startActivity(intent);
                                        }
                                );
                            } else {
                                // This error is built without the REMOTE_SERVER type that
                                // requestCode passes.
                                handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage((int)
                                        quotaTable.getUsedBytes()).localizedErrorString()));
                            }
                        }
                    }
                });
    }

    public Message buildMessage(String msg) {
        Message message = new Message();
        message.what = LOCAL_ERROR_MESSAGE;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.setData(bundle);
        return message;
    }

    /**
     * Resend is disabled before the request so repeated taps cannot start a second one. Each
     * failure path re-enables it, either directly or through the handler.
     */
    public void requestCode() {
        setResendEnabled(false);
        showLoading2();
        BoxApi.uploadBinary("register", phoneNumber, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                setResendEnabled(true);
                handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();
                byte[] bytes = response.body().bytes();
                QuotaTable quotaTable = ProtocolCodec.parseResultHeader(bytes);
                if (quotaTable != null) {
                    if (quotaTable.getUsedBytes() == 0) {
                        // The timer is created on the UI thread because its ticks update tv_time.
                        // millisUntilFinished/1000 truncates, so 59999 ms left shows 59. After
                        // 60000 ms, onFinish restores resend.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //计时器
                                countDownTimer = new CountDownTimer(60000L, 1000) {
                                    @Override
                                    public void onFinish() {
                                        setResendEnabled(true);
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        tv_time.setText(String.format(getString(R.string.login_msm_time_protect),
                                                millisUntilFinished / 1000));
                                    }
                                }.start();
                                showToast(R.string.login_sending_msm);
                            }
                        });
                    } else {
                        handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage((int)
                                quotaTable.getUsedBytes(), ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString()));
                    }
                } else {
                    // A null header appends the HTTP reason phrase to a fixed failure text.
                    handler.sendMessage(buildMessage("获取验证码失败" + response.message()));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating views after destruction; the timer stays null if no
        // code was ever sent successfully.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 0 is passed on to this screen's caller, and the screen
        // closes.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                requestCode();
                break;
            case R.id.btn_code_submit:
                verifyCode();
                break;
            case R.id.register_code_back:
                finish();
                break;
            default:
                break;
        }
    }
}
