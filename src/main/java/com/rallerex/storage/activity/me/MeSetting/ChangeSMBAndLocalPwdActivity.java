/*
 * Lets the user set a new password for the account passed in through the intent. The account name
 * is shown, and both password fields share one watcher. On save, the entered pair is checked
 * locally before the new password goes to the server. A failed check shows its message in an error
 * dialog; a passing one shows the loading indicator and hands the server reply to a
 * SaveSuccessListener.
 */
package com.rallerex.storage.activity.me.MeSetting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.IpUtils;

public class ChangeSMBAndLocalPwdActivity extends BaseActivity {

    EditText newPwdEdit;
    EditText newPwdAgainEdit;
    Button save;
    private Handler mHandler = new Handler();
    private TextView tv_account;


    /**
     * Builds the launch intent; the account travels under the "ACCOUNT" extra, which showAccount
     * reads back into tv_account.
     */
    public static Intent createIntent(Context context, String account) {
        Intent intent = new Intent(context, ChangeSMBAndLocalPwdActivity.class);
        intent.putExtra("ACCOUNT", account);
        return intent;
    }

    private void save() {

        // Both fields are trimmed before the check, and the same trimmed text is what gets sent;
        // any result other than the exact string "succeed" is shown as the error message.
        String msg = IpUtils.checkPassword(this,
                newPwdEdit.getText().toString().trim(),
                newPwdAgainEdit.getText().toString().trim(), false, false, 4);
        if (msg.equals("succeed")) {
            showLoading2();
            ApiClient.changeSmbAndLocalPassword(newPwdEdit.getText().toString().trim(), new SaveSuccessListener(this));
        }else {
            showError(msg);
        }
    }

    private void showAccount() {
        Intent intent = getIntent();
        tv_account.setText(intent.getStringExtra("ACCOUNT"));
    }

    private void initViews() {
        tv_account = findViewById(R.id.tv_account);
        newPwdEdit = findViewById(R.id.et_new_psw);
        newPwdAgainEdit = findViewById(R.id.et_new_psw_again);
        save = findViewById(R.id.btn);
        // Save starts disabled, and a single PasswordWatcher instance is attached to both fields.
        save.setEnabled(false);
        showKeyboard(newPwdEdit);
        PasswordWatcher pwdWatcher = new PasswordWatcher(this);
        newPwdEdit.addTextChangedListener(pwdWatcher);
        newPwdAgainEdit.addTextChangedListener(pwdWatcher);
        save.setOnClickListener(v-> save());
    }

    final  void showError(String msg) {
        // Posting through the handler made with the activity puts the dialog on the main thread,
        // so this can be called from a callback thread.
        mHandler.post(() -> new AlertDialog.Builder(this)
                .setIcon(null)
                .setTitle(getString(R.string.global_error))
                .setMessage(msg)
                .setNegativeButton(getString(R.string.global_confirm), null).show());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_set_smb_local_pwd);
        // initViews must run first, because showAccount writes into the tv_account it looks up.
        initViews();
        showAccount();
    }
}
