/*
 * Second step of password recovery: requests an SMS code for the phone number it was given, checks
 * the code the user enters, then opens the new-password screen. Both network calls decode the body
 * with ProtocolCodec.parseResultHeader and treat getUsedBytes() == 0 as success, and otherwise
 * show getOwner() as the error text. Errors from background callbacks are sent as what-0 messages
 * to the handler, which shows them in an alert on the main thread. A successful code request
 * starts a 60-second countdown that blocks further requests. RESULT_OK from the new-password
 * screen is passed back to the caller.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.ForgetPasswordSetNewActivity;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ProtocolCodec;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ForgetPasswordVerifyCodeActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton backButton;
    private EditText codeInput;
    private Button getCodeButton;
    private TextView timerText;
    private Button submitButton;

    private String phoneNumber;

    private CountDownTimer countDownTimer;

    /**
     * Created on the main thread, so the dialog is built there. what 0 closes the loading view and
     * shows the message text through the generic branch of showAlert; other values are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    showAlert(1, msg.getData().getString("msg", ""));
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * The number is stored under "PHONE_NUMBER", the key onCreate reads back.
     */
    public static Intent createIntent(Context context, String phone) {
        Intent intent = new Intent(context, ForgetPasswordVerifyCodeActivity.class);
        intent.putExtra("PHONE_NUMBER", phone);
        return intent;
    }

    /**
     * errorType 0 uses the fixed invalid-phone texts and ignores errorMsg; every other type shows
     * errorMsg under a generic title. An exception from showing the dialog is printed, not thrown.
     */
    private void showAlert(int errorType, String errorMsg) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setIcon(null);
        switch (errorType) {
            case 0:
                alertBuilder.setTitle(R.string.error_phone_number).setMessage(R.string.error_phone_invalid);
                break;
            default:
                alertBuilder.setTitle(R.string.global_error).setMessage(errorMsg);
                break;
        }
        try {
            alertBuilder.setPositiveButton(getString(R.string.global_confirm), null).show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * true hides the countdown text and makes the get-code button clickable in the primary colour;
     * false shows the text and blocks clicks in gray. It runs on the UI thread because callers
     * include network callbacks.
     */
    private void setCountdownState(final boolean enabled){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timerText.setVisibility(enabled ? View.GONE : View.VISIBLE);
                getCodeButton.setClickable(enabled);
                getCodeButton.setTextColor(getColorValue(enabled ?
                        R.color.colorPrimary : R.color.gray));
            }
        });
    }

    private void initViews(){
        backButton =findViewById(R.id.register_code_back);
        codeInput = findViewById(R.id.et_code);
        getCodeButton = findViewById(R.id.btn_get_code);
        submitButton = findViewById(R.id.btn_code_submit);
        timerText = findViewById(R.id.tv_time);

        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void submitCode(){
        String code = codeInput.getText().toString();
        BoxApi.postStringData(phoneNumber, code, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure reason is appended to a fixed prefix and shown in the alert.
                handler.sendMessage(buildMessage("验证失败:" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null decode result ends the callback with no message to the user.
                QuotaTable result = ProtocolCodec.parseResultHeader(response.body().bytes());
                if (result != null) {
                    if (result.getUsedBytes() == 0) {
                        Intent intent = ForgetPasswordSetNewActivity.createIntent(
                                ForgetPasswordVerifyCodeActivity.this, phoneNumber);
                        startActivityForResult(intent, 0);
                    } else {
                        handler.sendMessage(buildMessage("验证失败:" + result.getOwner()));
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_code);
        phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        initViews();
    }

    public Message buildMessage(String msg) {
        Message m = new Message();
        m.what = 0;
        Bundle b = new Bundle();
        b.putString("msg", msg);
        m.setData(b);
        return m;
    }

    /**
     * The button is blocked before the request so it cannot be sent twice; a failure unblocks it.
     */
    public void requestCode() {
        // The button is blocked before the request so it cannot be sent twice. A failure unblocks
        // it.
        setCountdownState(false);
        showLoading2();
        BoxApi.getDetail(phoneNumber, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                setCountdownState(true);
                handler.sendMessage(buildMessage("获取验证码失败" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();

                QuotaTable result = ProtocolCodec.parseResultHeader(response.body().bytes());
                if (result != null) {
                    if (result.getUsedBytes() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 60000 ms with a tick every 1000 ms. Integer division turns
                                // 59400 ms left into 59 seconds in the text. onFinish reopens the
                                // button.
                                countDownTimer = new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onFinish() {
                                        setCountdownState(true);
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        timerText.setText(String.format(
                                                getString(R.string.login_msm_time_protect),
                                                millisUntilFinished / 1000));
                                    }
                                }.start();

                                showToast(R.string.login_sending_msm);
                            }
                        });

                    } else {
                        setCountdownState(true);
                        handler.sendMessage(buildMessage("获取验证码失败" + result.getOwner()));
                    }
                } else {
                    // When the body cannot be decoded, the HTTP status message is shown instead.
                    setCountdownState(true);
                    handler.sendMessage(buildMessage("获取验证码失败" + response.message()));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise update views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the new-password screen; success there closes this screen too and reports
        // OK upward.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.register_code_back:
                finish();
                break;
            case R.id.btn_code_submit:
                submitCode();
                break;
            case R.id.btn_get_code:
                requestCode();
                break;
        }
    }
}
