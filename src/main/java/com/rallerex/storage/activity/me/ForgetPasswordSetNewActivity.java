/*
 * Final step of the forgotten-password flow: it shows the account being reset, takes the new
 * password twice, and posts it with the phone number through BoxApi.postUserCredential. The label
 * and account field use the UserInfoRespBean stored under "INFORESPBEAN" when one exists, and the
 * intent's phone number otherwise. The activity is itself the TextWatcher for both password fields
 * and enables confirm only when StringUtil.getPasswordError returns "succeed". On success it
 * returns RESULT_OK, which ForgetPasswordFillVerifyCodeActivity passes up.
 */
package com.rallerex.storage.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.StringUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ForgetPasswordSetNewActivity extends BaseActivity implements TextWatcher {

    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private TextView confirmButton;
    private TextView accountLabel;
    /**
     * This is the value posted to the server, whichever account text is displayed above.
     */
    private String phoneNumber;



    public static Intent createIntent(Context context, String phoneNumber){
        Intent intent = new Intent(context,ForgetPasswordSetNewActivity.class);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        return intent;
    }

    private void bindViews(){
        phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        accountLabel = findViewById(R.id.tv_account);
        confirmButton = findViewById(R.id.tv_right);
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        confirmInput = findViewById(R.id.et_password_confirm);
        // A null result, meaning no stored bean, makes the screen fall back to showing the phone
        // number as the account.
        UserInfoRespBean userInfoRespBean = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
        if(userInfoRespBean == null){
            accountLabel.setText(R.string.me_account_phone);
            accountInput.setText(phoneNumber);
        }else{
            accountLabel.setText(R.string.me_account_bkb_account);
            accountInput.setText(userInfoRespBean.getAccount());
        }
        // Both fields share this activity's listener, so editing either one re-checks the pair.
        passwordInput.addTextChangedListener(this);
        confirmInput.addTextChangedListener(this);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
    }

    private void submitNewPassword() {
        showLoading2();
        // Only passwordInput is sent; confirmInput takes part only in the watcher's match check.
        BoxApi.postUserCredential(phoneNumber, passwordInput.getText().toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                // Shows a fixed message meaning "modification failed"; the user stays here.
                showToastMessage("修改失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();
                QuotaTable quotaTable = ProtocolCodec.parseResultHeader(response.body().bytes());
                if(quotaTable!=null) {
                    // usedBytes 0 means success. Any other value shows the string from getOwner as
                    // the message, and a null header shows the fixed failure text.
                    if (quotaTable.getUsedBytes() == 0) {
                        showToastMessage("修改成功");
                        // setResult comes before finish so the previous screen sees RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToastMessage(quotaTable.getOwner());
                    }
                }else{
                    showToastMessage("修改失败");
                }
            }
        });
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The confirm text is passed first and the password second. Only the exact string
        // "succeed" enables the button, so any error text keeps it disabled.
        boolean match = StringUtil.getPasswordError(this, confirmInput.getText().toString(), passwordInput.getText().toString()).equals("succeed");
        confirmButton.setEnabled(match);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_bkp_password);
        bindViews();
    }
}
