/*
 * Logs the user in to a box found on the local network, using the phone number and password typed
 * here. The serial and IP come in through LocalSearchActivity's extras, and the login request goes
 * to that IP on the box port. What happens next is driven by messages to handler. Code 0 shows an
 * error dialog, code 1 fetches the key, and code 5 opens MainActivity and broadcasts closeAll.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AccountUtils;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;

public class LocalLoginBaseActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, pswEdit;
    private TextView forgetPwdView, codeLoginView;
    private ImageView backButton;
    private Button loginButton;
    private TextView titleView;
    String deviceSerial;
    String deviceIp;
    BoxInfoBean boxInfoBean;

     String TAG = "LocalLoginBaseActivity_xx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_login);
        Intent intent = getIntent();
        deviceSerial = intent.getStringExtra(LocalSearchActivity.EXTRA_SERIAL);
        deviceIp = intent.getStringExtra(LocalSearchActivity.EXTRA_IP);
        LogUtil.debug(TAG + " deviceSerial : " + deviceSerial);
        LogUtil.debug(TAG + " deviceIP : " + deviceIp);
        bindViews();
    }

    private void bindViews() {
        forgetPwdView = findViewById(R.id.tv_forgetPassword);
        codeLoginView = findViewById(R.id.tv_codeLogin);
        phoneEdit = findViewById(R.id.et_phone_number);
        pswEdit = findViewById(R.id.et_phone_psw);
        loginButton = findViewById(R.id.login);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);

        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        forgetPwdView.setVisibility(View.GONE);
        codeLoginView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.local_login_input_phone_and_psw));
    }

    /**
     * errorType 0 shows the fixed invalid-phone text and ignores info. Any other value shows a
     * login-failure title with info as the message.
     */
    private void showError(int errorType, String info) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(null);
        if (errorType == 0) {
            dialog.setTitle(R.string.error_phone_number);
            dialog.setMessage(R.string.error_phone_invalid);
        } else {
            dialog.setTitle(R.string.login_login_fail);
            dialog.setMessage(info);
        }
        // Showing a dialog can throw, for example while the activity is finishing, so failures are
        // only printed.
        try {
            dialog.setPositiveButton(getString(R.string.global_confirm), null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doLogin() {
        String phone = phoneEdit.getText().toString();
        String pwd = pswEdit.getText().toString();
        String appId = DeviceIdProvider.getDeviceId(this);
        String applyType = AccountUtils.getClientType();
        String appKey = AccountUtils.appKey;
        // devUrl holds only host and port, with no scheme: the IP, a colon, then the port from
        // SsdpBoxManager.
        String devUrl = deviceIp + ":" + SsdpBoxManager.getBoxPort();
        ApiClient.login(phone, pwd, appId, applyType, appKey, devUrl, new LoginCallback(this));
    }

    private void loadKey() {
        ApiClient.fetchKey(new KeyLoadCallback(this));
    }

    /**
     * Builds a what=0 message that carries the text under the msg key, which is the shape
     * LoginHandler case 0 reads for the error dialog.
     */
    public Message buildMessage(String info) {
        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("msg", info);
        msg.setData(bundle);
        return msg;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_back:
                dismissLoading();
                finish();
                break;
            case R.id.login:
                // Phone and password are stored before the request is sent, whether or not the
                // login then succeeds.
                DeviceUtil.savePhone(LocalLoginBaseActivity.this, phoneEdit.getText().toString());
                DeviceUtil.savePassword(LocalLoginBaseActivity.this, pswEdit.getText().toString());
                // The loading indicator stays up until case 0 or case 5 of the handler, or the
                // back button, dismisses it.
                showLoading2();
                doLogin();
                break;
            default:
                break;
        }
    }

    /**
     * A Handler runs on the thread that created it. The instance in handler is made while the
     * activity is constructed, so messages are handled on the main thread, where the views can be
     * touched.
     */
    public class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    dismissLoading();
                    showError(1, msg.getData().getString("msg", ""));
                    break;
                case 1:
                    // Code 1 moves on to fetching the key and leaves the loading indicator
                    // showing.
                    loadKey();
                    break;
                case 5:
                    dismissLoading();
                    Intent intent = new Intent(LocalLoginBaseActivity.this, MainActivity.class);
                    startActivity(intent);
                    // RESULT_OK is set and closeAll is broadcast after MainActivity starts; this
                    // activity does not call finish itself.
                    setResult(RESULT_OK);

                    sendBroadcast(new Intent("closeAll"));
                    break;
                default:
                    break;
            }
        }
    }
    
    Handler handler = new LoginHandler();
}
