/*
 * Shows the account name from the cached user record and lets the user rename it through a dialog.
 * The dialog's confirm button passes the typed text to updateAccountName. That method posts the
 * text as a single-string binary body to the account-id URL and decodes the reply header. A
 * getUsedBytes() of 0 means success: the cached record is updated and rewritten and the label
 * changes. Any other value shows the header's owner text as the message. userInfo is read once in
 * initView and shared with the update callback.
 */
package com.rallerex.storage.activity.me.MeSetting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MeBkbAccountActivity extends BaseActivity {

    private UserInfoRespBean userInfo;
    /**
     * A new builder is created each time the dialog opens.
     */
    private AlertDialog.Builder dialogBuilder;
    private TextView accountText;
    private Button editButton;
    /**
     * The request body is sent as raw octet-stream bytes.
     */
    private MediaType mediaType = MediaType.parse("application/octet-stream");

    private void updateAccountName(final String newName) {
        // The loading view is dismissed first in both callbacks, so it closes on failure as well
        // as on success.
        showLoading2();
        // ProtocolCodec encodes the name into the request bytes; the typed text is sent as it is,
        // even when empty.
        RequestBody body = RequestBody.create(mediaType, ProtocolCodec.buildSingleStringRequest(newName));
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getAccountIdUrl()).post(body).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                showToast(R.string.global_modify_failed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();
                QuotaTable quotaTable = ProtocolCodec.parseResultHeader(response.body().bytes());
                if(quotaTable != null) {
                    if(quotaTable.getUsedBytes() == 0) {
                        // Without a cached record only the label changes and nothing is saved.
                        if (userInfo != null) {
                            userInfo.setAccount(newName);
                            ObjectFileStore.writeToFile(userInfo, "INFORESPBEAN");
                        }
                        // UI work is posted to the main thread because this callback runs on an
                        // OkHttp thread.
                        runOnUiThread(() -> {
                            accountText.setText(newName);
                            showToast(R.string.global_modify_success);
                        });
                    } else {
                        // On a non-zero result, the header's owner field is shown as the server's
                        // message.
                        showToastMessage(quotaTable.getOwner());
                    }
                } else {
                    // A header that cannot be parsed gets the generic failure text.
                    showToast(R.string.global_modify_failed);
                }
            }
        });
    }

    private void initView() {
        userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
        accountText = findViewById(R.id.tv_bkb_account);
        // Without a cached record the label keeps its layout text.
        if (userInfo != null) {
            accountText.setText(userInfo.getAccount());
        }

        editButton = findViewById(R.id.btn);
        editButton.setOnClickListener((v) -> showEditDialog());
        findViewById(R.id.ib_back).setOnClickListener((v) -> finish());
    }

    private void showEditDialog() {
        //首先创建一个输入框，用于用户修改账户名
        final EditText input = new EditText(this);
        //并为其设置文本提示
        input.setHint(getString(R.string.me_account_input_new_name));
        //创建一个对话框
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.me_account_modify_account_name))
                .setIcon(null)
                //为对话框设置一个视图
                .setView(input)
                //为对话框设置一个”取消“按钮，不需要写处理事件
                .setNegativeButton(getString(R.string.global_cancel), null)
                //为对话框设置一个”确定“按钮
                .setPositiveButton(getString(R.string.global_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击确定按钮时触发这里
                        updateAccountName(input.getText().toString());
                    }
                });
        dialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_account);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the user info again on each resume. The reply is not read here, so neither
        // userInfo nor the label changes.
        BoxApi.getUserInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the unread response releases its connection.
                response.close();
            }
        });
    }
}
