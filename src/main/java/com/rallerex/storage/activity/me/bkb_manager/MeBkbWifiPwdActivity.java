package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.BoxManager;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.view.LoadingDialog;

/**
 * Hotspot password screen. Save starts disabled, and the text watcher is registered on the input.
 */
public class MeBkbWifiPwdActivity extends BaseActivity {

    LoadingDialog loadingDialog;
    Handler handler = new Handler(new PwdMessageCallback(this));
    private EditText pwdInput;
    private ImageButton backButton;
    TextView saveButton;
    String wifiPassword;

    private void initViews() {
        loadingDialog = DialogFactory.createLoadingDialog(this);
        // Back cannot dismiss the loading dialog; it stays until code hides it.
        loadingDialog.setCancelable(false);
        saveButton = findViewById(R.id.tv_save);
        saveButton.setEnabled(false);
        pwdInput = findViewById(R.id.ed_wifi_pwd);
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new BackClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));
        pwdInput.addTextChangedListener(new PwdTextWatcher(this));
    }

    /**
     * The request sent is ApiClient.getWifiPassword, and its result goes to SavePwdCallback.
     */
    final void saveWifiPassword() {
        ApiClient.getWifiPassword(new SavePwdCallback(this));
    }

    public void toggleWifiHotspot(){
        // Always passes true, so this turns the hotspot on rather than flipping it.
        BoxManager.getInstance().setHotspot(true,
                new HotspotCallback(this));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_hot_config_layout);
        initViews();
    }
}
