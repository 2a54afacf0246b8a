/*
 * Sets a new Wi-Fi hotspot password on the box. Typing enables save once the text is long enough;
 * save shows a non-cancelable loading dialog, calls getWifiPassword, and only when that succeeds
 * turns the hotspot on with the typed password. Both requests report errors by sending their code
 * as the what of an empty message to handler, which dismisses the dialog and shows the code's
 * text; success dismisses it and closes the screen.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.ApiCallback;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.view.LoadingDialog;

public class MeBkbWifiPwdActivity extends BaseActivity {

    LoadingDialog loadingDialog;
    /**
     * Created with the activity on the main thread, so messages and posts from the API callbacks
     * are handled there.
     */
    Handler handler = new Handler(new PwdMessageCallback(this));
    private EditText pwdInput;
    private ImageButton backButton;
    TextView saveButton;
    /**
     * Updated on every edit by PwdTextWatcher; null until the first edit, while save is still
     * disabled.
     */
    String wifiPassword;

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        // Not cancelable, so back can't close it while requests run; only the handler's error path
        // or HotspotCallback's success dismisses it.
        loadingDialog.setCancelable(false);
        saveButton = findViewById(R.id.tv_save);
        // Stays disabled until PwdTextWatcher sees a long enough password.
        saveButton.setEnabled(false);
        pwdInput = findViewById(R.id.ed_wifi_pwd);
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new BackClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));
        pwdInput.addTextChangedListener(new PwdTextWatcher(this));
    }

    /**
     * Save starts with getWifiPassword; the hotspot request follows only from SavePwdCallback's
     * success.
     */
    final void saveWifiPassword() {
        ApiClient.getWifiPassword(new SavePwdCallback(this));
    }

    /**
     * Sends wifiPassword as it is when this runs, so an edit made while the first request was out
     * is what goes out.
     */
    public void turnOnWifiHotspot(){
        ApiClient.setHotspotState(true, wifiPassword,
                new HotspotCallback(this));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_hot_config_layout);
        initViews();
    }

    /** Any what: a failed request's code; the dialog goes. */
    static final class PwdMessageCallback implements Handler.Callback {
        private final MeBkbWifiPwdActivity screen;

        PwdMessageCallback(MeBkbWifiPwdActivity screen) {
            this.screen = screen;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // what carries the error code itself, so every message here, whatever its value, is
            // treated as a failure.
            screen.loadingDialog.dismiss();
            Toast.makeText(screen, ApiCallback.describe(screen, msg.what), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    static final class BackClickListener implements View.OnClickListener {
        private final MeBkbWifiPwdActivity screen;

        BackClickListener(MeBkbWifiPwdActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.finish();
        }
    }

    static final class SaveClickListener implements View.OnClickListener {
        private final MeBkbWifiPwdActivity screen;

        SaveClickListener(MeBkbWifiPwdActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.loadingDialog.show();
            screen.saveWifiPassword();
        }
    }

    /** The typed password; save takes one of 8 characters or more, as a Wi-Fi key needs. */
    static final class PwdTextWatcher implements TextWatcher {
        private final MeBkbWifiPwdActivity screen;

        PwdTextWatcher(MeBkbWifiPwdActivity screen) {
            this.screen = screen;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            screen.wifiPassword = s.toString();
            // e.g. "abcdefg" (7 characters) keeps save off, "abcdefgh" turns it on, and deleting
            // back below 8 turns it off again.
            screen.saveButton.setEnabled(screen.wifiPassword.length() >= 8);
        }
    }

    /** The box has a hotspot to set: it goes on with the typed password. */
    static final class SavePwdCallback extends ApiCallback {
        private final MeBkbWifiPwdActivity screen;

        SavePwdCallback(MeBkbWifiPwdActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            screen.turnOnWifiHotspot();
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** The hotspot is on with the new password: the screen closes. */
    static final class HotspotCallback extends ApiCallback {
        private final MeBkbWifiPwdActivity screen;

        HotspotCallback(MeBkbWifiPwdActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            // Posted to the handler so the dialog and finish run on the main thread.
            screen.handler.post(() -> {
                screen.loadingDialog.dismiss();
                screen.finish();
            });
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }
}
