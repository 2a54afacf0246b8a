/*
 * Handles phone-and-password sign-in, then decides whether the user goes to box binding or to the
 * main screen. A login click checks the phone number and posts an encoded login request. On
 * success it stores the session id and the parsed login response, then queries the box. Network
 * callbacks run off the main thread and report back through a Handler, whose message codes drive
 * the flow: 0 shows an error dialog, 1 starts the box check, and 5 opens the main screen. The box
 * check reads loginResp, which the login callback fills, so the check only makes sense after a
 * successful login.
 */
package com.rallerex.storage.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.HttpUtil;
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

public class LoginBaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the session-id response header on a successful login and also written to
     * preferences.
     */
    private String sessionId;
    private EditText et_phone;
    private EditText et_psw;
    private Button login;
    /**
     * Set by the login callback and later put into the bind-screen intent; it stays null if no
     * login has succeeded.
     */
    private LoginRespBean loginResp;
    private BoxInfoBean boxInfo;

    /**
     * Login request bodies are the raw bytes produced by ProtocolCodec.login.
     */
    private MediaType mediaType = MediaType.parse("application/octet-stream");
    /**
     * Built during construction on the main thread, so handleMessage runs there. That lets it
     * touch views even when messages come from network callbacks.
     */
    private Handler handler = new LoginMessageHandler();

    /**
     * errorType 0 always shows the fixed invalid-phone dialog and ignores message. Any other value
     * shows message under the login-failed title. Exceptions from show() are caught so a failed
     * dialog does not crash the caller.
     */
    private void showLoginError(int errorType, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(null);
        if (errorType == 0) {
            builder.setTitle(R.string.error_phone_number).setMessage(R.string.error_phone_invalid);
        } else {
            builder.setTitle(R.string.login_login_fail).setMessage(message);
        }
        try {
            builder.setPositiveButton(getString(R.string.global_confirm), null).show();
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Wraps an error text as a what-0 message under the key msg, which LoginMessageHandler shows
     * in a login-failed dialog.
     */
    public Message buildMessage(String msg) {
        Message message = new Message();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.setData(bundle);
        return message;
    }

    private void bindViews() {
        et_phone = findViewById(R.id.et_phone_number);
        et_psw = findViewById(R.id.et_phone_psw);
        login = findViewById(R.id.login);
        login.setOnClickListener(this);

        // The two shortcuts only fill the phone and password fields with fixed values; they do not
        // submit.
        findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("13000000001");
                et_psw.setText("PASSWORD_PLACEHOLDER");
            }
        });
        findViewById(R.id.tv3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("13000000002");
                et_psw.setText("PASSWORD_PLACEHOLDER");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Only a number that StringUtil.isPhoneNumber accepts is saved and submitted;
                // other input shows the fixed invalid-phone dialog and sends no request.
                if (StringUtil.isPhoneNumber(et_phone.getText().toString())) {
                    // The account is stored before the request, so it stays saved even if the
                    // login then fails.
                    AppPrefs.setAccountNumber(this, et_phone.getText().toString());
                    showLoading2();
                    login();
                    hideKeyboard();
                } else {
                    showLoginError(0, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the phone, the password and a third argument of "unknown", encoded by
     * ProtocolCodec.login, to the login URL. Success is judged by the err field of the decoded
     * result, not by the HTTP status. An err of 0 stores the session and login response and sends
     * message 1. Any other err becomes a remote-server error text in message 0, and an IO failure
     * becomes message 0 with the exception's localized text.
     */
    private void login() {
        // 登录
        RequestBody requestBody = RequestBody.create(mediaType, ProtocolCodec.login(et_phone.getText().toString(), et_psw.getText().toString(), "unknown"));
        Request request = new Request.Builder().url(ApiUrls.getLoginUrl())
                .post(requestBody).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is decoded whatever the HTTP status, so a non-2xx reply is still read
                // as a ResultBean.
                ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
                if (result.getErr() == 0) {
                    sessionId = response.headers().get("session-id");
                    AppPrefs.setSessionId(LoginBaseActivity.this, sessionId);
                    loginResp = ProtocolCodec.parseLoginResponse(result.getBufferData());
                    // Written under the LOGINRESPBEAN key before message 1 is sent, so it is
                    // stored before the box check starts.
                    ObjectFileStore.writeToFile(loginResp, "LOGINRESPBEAN");
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage((int) result.getErr(), ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString()));
                }
            }
        });
    }

    /**
     * Opens the verification-code login screen without finishing this one.
     */
    public void CodeLogin(View view) {
        Intent intent = new Intent(this, VerifyCodeLoginActivity.class);
        startActivity(intent);
    }

    public void ForgetPassword(View view) {
        Intent intent = new Intent(this, ForgetPasswordInputPhoneActivity.class);
        startActivity(intent);
    }

    // 扫码登录
    public void QrCodeClick(View view) {
        startActivity(new Intent(this, QrCodeLoginActivity.class));
    }

    // 根据 sessionId 账号、密码登录成功,检查 box
    public void checkBoxInfo() {
        // 检查 box 是否绑定
        BoxApi.getBoxInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(buildMessage(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is not read here; the branch depends only on whether an object is
                // stored under BOXINFOBEAN. A null result sends the user to the bind screen with
                // loginResp and the typed account. Otherwise the serial is saved and message 5
                // opens the main screen.
                boxInfo = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
                if (boxInfo == null) {
                    // Posted to the main-thread handler because it touches views and starts an
                    // activity; finish() removes the login screen from the back stack.
                    handler.post(() -> {
                        dismissLoading();
                        Intent intent = new Intent(LoginBaseActivity.this, FSBoxBindActivity.class);
                        intent.putExtra("bean", loginResp);
                        intent.putExtra("account", et_phone.getText().toString());
                        startActivity(intent);
                        finish();
                    });
                } else {
                    AppPrefs.setSerial(LoginBaseActivity.this, boxInfo.getSerial_num());
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with result 1 re-runs sign-in through LoginManager and opens the main
        // screen on success or shows the error text. Result 2 only hides the loading indicator,
        // and other codes are ignored.
        if (requestCode == 0) {
            if (resultCode == 1) {
                showLoading2();
                // 重新登录
                LoginManager.getLoginManager().login(new LoginManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        handler.sendEmptyMessage(5);

                    }

                    @Override
                    public void onError(String err) {
                        handler.sendMessage(buildMessage(err));
                    }
                });

            } else if (resultCode == 2) {
                dismissLoading();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the welcome screen in a new task, clearing this task's activities, instead of
        // simply closing this screen.
        startActivity(new Intent(this, WelcomeActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Acts only on codes 0, 1 and 5; every other code is ignored.
     */
    private class LoginMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    // Falls back to an empty message if the bundle has no msg entry.
                    showLoginError(1, msg.getData().getString("msg", ""));
                    break;
                case 1:
                    // 检查 box 是否绑定
                    LoginBaseActivity.this.checkBoxInfo();
                    break;
                case 5:
                    Intent intent = new Intent(LoginBaseActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Sets RESULT_OK and broadcasts closeAll after starting the main screen; this
                    // activity does not call finish here.
                    setResult(Activity.RESULT_OK);
                    sendBroadcast(new Intent("closeAll"));
                    break;
                default:
                    break;
            }
        }
    }
}
