/*
 * Asks for a local SMB password for the box whose serial arrives in the serialDevice extra, and
 * returns result code 8 once a password of at least four characters is saved. Back does nothing,
 * so the only ways out are binding or quitting. Quitting resets local state and restarts at the
 * welcome screen.
 */
package com.rallerex.storage.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.LogUtil;

public class InputSmbLocalPwdActivity extends BaseActivity {
    private Button bindButton;
    private TextView quitView;
    private TextView serialText;
    private EditText pwdEdit;
    private String serial;
    private String TAG = "InputSmbLocalPwdActivity : ";

    /**
     * Start the screen through this method so the serial goes under the key that readSerial reads.
     */
    public static Intent createIntent(Context context, String serialNum) {
        Intent intent = new Intent(context, InputSmbLocalPwdActivity.class);
        intent.putExtra("serialDevice", serialNum);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_local_smb_pwd_activity);
        LogUtil.debug(TAG + " onCreate ");
        readSerial();
        bindViews();
    }

    private void readSerial(){
        serial = getIntent().getStringExtra("serialDevice");
        LogUtil.debug(TAG + " getData serialNum : " + serial);
    }

    private void bindViews(){
        serialText = findViewById(R.id.tv_serial);
        pwdEdit = findViewById(R.id.et_local_smb_pwd);
        bindButton = findViewById(R.id.btn_binding);
        quitView = findViewById(R.id.tv_quit);
        bindButton.setOnClickListener(view -> onBindClick());
        quitView.setOnClickListener(view -> quit());
        serialText.setText(serial);
    }

    /**
     * Broadcasts closeAll, then clears the cached beans, the database data and the saved serial
     * (set to "unknown") before showing WelcomeActivity.
     */
    private void quit(){
        Intent intent = new Intent();
        intent.setAction("closeAll");
        sendBroadcast(intent);
        ObjectFileStore.deleteCachedBeans();
        StorageDatabase.getInstance().resetData();
        AppPrefs.setSerial(this, "unknown");
        BaseActivity.startActivitySafely(this, WelcomeActivity.class);
    }

    private void onBindClick(){
        String password = pwdEdit.getText().toString().trim();

        // Zero means no error. The checks run on the trimmed text, so "  ab " becomes "ab", which
        // is too short and gets the second message.
        int errorRes = 0;
        if (password.isEmpty()) {
            errorRes = R.string.please_enter_the_password_before_binding;
        } else if (password.length() < 4) {
            errorRes = R.string.bind_box_confirm_password_place_holder;
        }
        if (errorRes != 0) {
            showToast(errorRes);
            return;
        }
        DeviceUtil.saveLocalPassword(this, password);
        // The caller tells this outcome apart by result code 8.
        setResult(8);
        finish();
    }

    @Override
    public void onBackPressed() {

    }
}
