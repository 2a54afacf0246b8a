/*
 * Edits the box's nickname. initViews prefills the edit box from the launching intent's "name"
 * extra. Saving encodes the stored box token and the new name with ProtocolCodec, posts them as an
 * octet-stream body to the box-name URL, and decodes the reply bytes into a ResultBean. An err of
 * zero returns RESULT_OK with the new name in the "name" extra and updates the cached BoxInfoBean
 * file. Any other err, or a transport failure, shows an error dialog with the localized message.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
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

public class MeBkbNickNameActivity extends BaseActivity {

    // views field
    private EditText nickNameEdit;

    // member field
    private String originalName;
    /**
     * Content type for the binary body that ProtocolCodec builds.
     */
    private MediaType octetStreamType = MediaType.parse("application/octet-stream");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_nick_name);
        initViews();
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setIcon(null);
        dialog.setTitle("错误").setMessage(message);
        dialog.setPositiveButton(getString(R.string.global_confirm), null).show();
    }

    private void initViews() {
        // The caller must pass this extra, because setSelection below calls length() on it.
        originalName = getIntent().getStringExtra("name");

        // back
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // save
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickName();
            }
        });

        nickNameEdit = findViewById(R.id.et_nickName);
        nickNameEdit.setText(originalName);
        // Puts the cursor after the last character of the prefilled name.
        nickNameEdit.setSelection(originalName.length());
    }

    private void submitNickName() {
        showLoading2();
        String token = AppPrefs.getBoxToken(this);
        // The request carries the saved box token together with the current text from the edit
        // box.
        RequestBody requestBody = RequestBody.create(octetStreamType, ProtocolCodec
        						.buildNameRequest(token, nickNameEdit.getText().toString()));
        Request request = new Request.Builder()
                .url(ApiUrls.getBoxNameUrl())
                .post(requestBody)
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                // Failures arrive off the UI thread, so the dialog work is posted to it.
                runOnUiThread(() -> {
                    dismissLoading();
                    showErrorDialog(new ErrorHandler.ErrorMessage(error).localizedErrorString());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as bytes and decoded by ProtocolCodec; the HTTP status
                // itself is not checked, only err.
                final ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
                if (result.getErr() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            String newNickName = nickNameEdit.getText().toString();
                            Intent res = new Intent();
                            res.putExtra("name", newNickName);
                            // The result is set before finish so the calling screen receives the
                            // new name.
                            setResult(Activity.RESULT_OK, res);
                            finish();
                            // finish only schedules teardown, so these lines still run and rewrite
                            // the cached record under the same file key used elsewhere.
                            BoxInfoBean box = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
                            box.setName(nickNameEdit.getText().toString());
                            ObjectFileStore.writeToFile(box, "BOXINFOBEAN");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // err is narrowed to int for the box-server error message.
                            showErrorDialog(new ErrorHandler.ErrorMessage((int) result.getErr(),
                                    ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                        }
                    });
                }
            }
        });
    }
}
