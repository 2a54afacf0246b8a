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

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ac;
import okhttp3.e;
import okhttp3.f;
import okhttp3.v;

/**
 * Renames the box. The edited name is sent with the token and handed back to the caller as the
 * "name" extra.
 */
public class MeBkbNickNameActivity extends BaseActivity {

    // views field
    private EditText nickNameEdit;

    // member field
    private String originalName;
    private v octetStreamType = v.a("application/octet-stream");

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
        // The caller must pass a "name" extra, because its length is used to put the cursor at the
        // end.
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

        nickNameEdit = (EditText) findViewById(R.id.et_nickName);
        nickNameEdit.setText(originalName);
        nickNameEdit.setSelection(originalName.length());
    }

    private void submitNickName() {
        showLoading();
        String token = AppPrefs.getToken(this);
        // The body is the token and new name as encoded by ProtocolCodec, sent as
        // application/octet-stream.
        ab requestBody = ab.a(octetStreamType, ProtocolCodec
        						.encode(token, nickNameEdit.getText().toString()));
        aa request = new aa.a_2()
                .a(ApiUrls.boxNameUrl())
                .a(requestBody)
                .b();
        HttpUtil.enqueue(request, new f() {
            @Override
            public void a(e call, IOException error) {
                // Dialogs are shown from the main thread, hence runOnUiThread.
                runOnUiThread(() -> {
                    hideLoading();
                    showErrorDialog(new ErrorHandler.ErrorMessage(error).localizedErrorString());
                });
            }

            @Override
            public void a(e call, ac response) throws IOException {
                final ResultBean result = ProtocolCodec.decodeResult(response.h().e());
                // An err of 0 means success. Any other value is shown as a box-server error.
                if (result.getErr() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Read again on the UI thread, so any edit made while the request ran
                            // is what gets returned.
                            String newNickName = nickNameEdit.getText().toString();
                            Intent res = new Intent();
                            res.putExtra("name", newNickName);
                            setResult(Activity.RESULT_OK, res);
                            // finish only schedules closing, so the stored bean below is still
                            // updated.
                            finish();
                            BoxInfoBean box = (BoxInfoBean) ObjectFileStore.read("BOXINFOBEAN");
                            box.setSerial_num(nickNameEdit.getText().toString());
                            ObjectFileStore.save(box, "BOXINFOBEAN");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showErrorDialog(new ErrorHandler.ErrorMessage((int) result.getErr(),
                                    ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                        }
                    });
                }
            }
        });
    }
}
