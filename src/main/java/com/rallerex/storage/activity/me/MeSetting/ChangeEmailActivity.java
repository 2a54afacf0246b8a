/*
 * Lets the user edit their email address, send it to the server and, on success, save it into the
 * locally cached user record. The caller passes the current address through createIntent, and
 * initView prefills the field with it. The confirm button is enabled only while the text passes
 * StringUtil.isEmail. On click the cached record is read, the new email is posted together with
 * the cached nickname, and the reply header decides the outcome. On success the record is
 * rewritten and the activity finishes with RESULT_OK so the caller can refresh.
 */
package com.rallerex.storage.activity.me.MeSetting;

import android.app.Activity;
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
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.StringUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ChangeEmailActivity extends BaseActivity {

    private EditText emailInput;
    private TextView rightButton;

    /**
     * The address travels under the "EMAIL" extra, which initView reads back, so both keys must
     * stay the same.
     */
    public static Intent createIntent(Context context, String email) {
        Intent intent = new Intent(context, ChangeEmailActivity.class);
        intent.putExtra("EMAIL", email);
        return intent;
    }

    private void initView() {
        Intent intent = getIntent();
        emailInput = findViewById(R.id.et_email);
        rightButton = findViewById(R.id.tv_right);
        // The watcher is attached after setText, so the prefilled address does not enable the
        // button; it stays disabled until the user edits the text.
        rightButton.setEnabled(false);
        emailInput.setText(intent.getStringExtra("EMAIL"));
        // Puts the cursor after the prefilled text.
        emailInput.setSelection(emailInput.getText().length());
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole text is checked again on every edit, so the button tracks the current
                // value.
                rightButton.setEnabled(StringUtil.isEmail(editable.toString()));
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record under "INFORESPBEAN" is the same one the other settings screens read;
                // its nickname is sent back unchanged because the post carries both fields.
                final UserInfoRespBean userInfoRespBean = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
                BoxApi.postAccountInfo(emailInput.getText().toString(), userInfoRespBean.getNick_Name(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast(R.string.global_modify_failed);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A null header means the reply could not be parsed and counts as failure.
                        QuotaTable quotaTable = ProtocolCodec.parseResultHeader(response.body().bytes());
                        if(quotaTable != null) {
                            // A getUsedBytes() of 0 is the success case here; any other value
                            // leaves the cached record untouched.
                            if(quotaTable.getUsedBytes() ==  0) {
                                // The cache is changed only after the server accepts the change.
                                // The email is read from the field again at response time.
                                userInfoRespBean.setEmail(emailInput.getText().toString());
                                ObjectFileStore.writeToFile(userInfoRespBean, "INFORESPBEAN");
                                showToast(R.string.global_modify_success);
                                // RESULT_OK makes MeAccountAndSecureActivity's onActivityResult
                                // reload the labels from the rewritten record.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                showToast(R.string.global_modify_failed);
                            }
                        } else {
                            showToast(R.string.global_modify_failed);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        initView();
    }
}
