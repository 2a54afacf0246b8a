/*
 * Offers two box actions, factory reset and network reset, each behind confirmation dialogs.
 * onClick tells the two rows apart by comparing view references. Factory reset needs two
 * confirmations and network reset needs one, and both end in postResetRequest with their own URL.
 * That method posts an empty form. On a successful reply it sets the factory-reset flag in
 * AppPrefs and opens FactoryResetProcessActivity, for either action; errors go to ErrorHandler.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeSetting.FactoryResetProcessActivity;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MeBkbRecoveryActivity extends BaseActivity implements View.OnClickListener {

    // views field
    private View factoryResetView;
    private View networkResetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_recover);
        initViews();
    }

    private void initViews() {
        factoryResetView = findViewById(R.id.rl_factory_reset);
        networkResetView = findViewById(R.id.rl_network_reset);

        factoryResetView.setOnClickListener(this);
        networkResetView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compared against the stored row views, so clicks from any other view fall through both
        // branches.
        if (view.equals(factoryResetView)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.me_bkp_factory_reset)
                    .setMessage("盒子上的数据将被清除，包括所有备份的文件和 iOS 系统备份， 请确认是否清除吗？")
                    .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 再次确认
                            new AlertDialog.Builder(MeBkbRecoveryActivity.this)
                                    .setTitle(R.string.me_bkp_factory_reset)
                                    .setMessage("请再次确认您要清除盒子上的数据， 确定清除吗？")
                                    .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the second confirmation sends the configuration
                                            // reset.
                                            postResetRequest(ApiUrls.getConfigResetUrl());
                                        }
                                    })
                                    .setNegativeButton(R.string.global_cancel, null)
                                    .show();

                        }
                    })
                    .setNegativeButton(R.string.global_cancel, null)
                    .show();
        } else if (view.equals(networkResetView)) {
            new AlertDialog.Builder(this)
                    .setTitle("还原网络")
                    .setMessage("网络将切换到热点模式，确认还原吗？")
                    .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Network reset needs just this single confirmation.
                            postResetRequest(ApiUrls.getNetworkResetUrl());
                        }
                    })
                    .setNegativeButton(R.string.global_cancel, null)
                    .show();
        }
    }

    private void postResetRequest(String url) {
        // Loading stays up until the request settles.
        this.showLoading2();
        Request request = new Request.Builder()
                .url(url)
                .post(new FormBody.Builder().build())
                .build();

        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                // A transport failure is reported through ErrorHandler before the loading
                // indicator is dismissed.
                ErrorHandler.handleErrorMessage(MeBkbRecoveryActivity.this, new ErrorHandler.ErrorMessage(error));
                MeBkbRecoveryActivity.this.dismissLoading();
            }

            @Override
            public void onResponse(Call call, Response httpResponse) {
                // Loading is dismissed first on every reply, whether or not it succeeded.
                MeBkbRecoveryActivity.this.dismissLoading();
                FSResponse response = FSResponse.wrap(httpResponse);
                if (response.isSuccessfully()) {
                    // The flag is set for both reset kinds, before navigating.
                    AppPrefs.setFactoryReset(MeBkbRecoveryActivity.this, true);
                    // OkHttp callbacks run off the UI thread, so starting the next screen is
                    // posted to it; this screen is not finished and stays on the back stack.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MeBkbRecoveryActivity.this, FactoryResetProcessActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    ErrorHandler.handleErrorMessage(MeBkbRecoveryActivity.this,
                            new ErrorHandler.ErrorMessage(response.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER));
                }
            }
        });
    }
}
