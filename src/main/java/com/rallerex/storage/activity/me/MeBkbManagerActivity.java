/*
 * Shows and manages the backup box: it fills its labels from cached beans and preferences, opens
 * the box's sub-screens, toggles remote access and unbinds the box. onCreate reads the cached user
 * and box beans, builds the views, then starts three requests: loadBoxInfo and the two BoxApi
 * fetches, whose callbacks re-read the cache and rebuild the views. A user press on the remote
 * switch leads, directly or through a confirm dialog, to setRemoteAccess, which sends two requests
 * in turn without waiting between them. Unbinding ends in logoutToWelcome, which clears local
 * session state and opens the welcome screen.
 */
package com.rallerex.storage.activity.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbDeviceInfoActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbNetConfigActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbNickNameActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbRecoveryActivity;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.BoxInfoDetail;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.showDynamicFragment.view.activity.StorageCapacityStatusActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 大备份盒管理
 */
public class MeBkbManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are only assigned inside the runnable that initViews posts to the UI thread, so
     * they stay null until that runnable has run.
     */
    private TextView memorySizeView, nickNameView, netConnectView, backupCountView;
    private SwitchCompat remoteSwitch;
    /**
     * Read from the "BOXINFOBEAN" cache and may be null; the methods below use an empty string in
     * place of its serial number or name in that case.
     */
    private BoxInfoBean boxInfo;
    private UserInfoRespBean userInfo;
    private View progressView;

    /**
     * Any message hides the progress view; loadBoxInfo sends one 500 ms after it sets the switch.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            progressView.setVisibility(View.GONE);
            return false;
        }
    });

    /**
     * By the time this runs, the user has already flipped the switch to the new value. The form
     * sends allowed_remote as "1" or "0". A failure flips the switch back, and any response is
     * stored as the new preference.
     */
    private void setRemoteAccess(final boolean allowed) {
        showLoading2();
        FormBody body = new FormBody.Builder()
                .add("allowed_remote", allowed ? "1" : "0")
                .build();
        HttpUtil.enqueue(new Request.Builder()
                        .url(ApiUrls.getRemoteConfigUrl())
                        .post(body)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        ThrowableExtension.printStackTrace(e);
                        MeBkbManagerActivity.this.runOnUiThread(() -> {
                                // Toggling the current state undoes the user's flip. The listener
                                // ignores this change because the switch is not pressed.
                                remoteSwitch.setChecked(!remoteSwitch.isChecked());
                                showToastMessage("设置失败");
                        });
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The status code is never checked, so even an error response counts as
                        // success here and updates the stored preference.
                        LogUtil.debug("setremote allowed (只要访问服务成功，就当做成功):" + response.body().string());
                        AppPrefs.setRemoteConnEnabled(MeBkbManagerActivity.this, allowed);
                        dismissLoading();
                        showToastMessage("设置成功");
                    }
                });

        // The notice is sent right after the first request is queued, whatever that request's
        // outcome. Exceptions are only logged, so the switch flow is not interrupted.
        try {
            notifyServerRemoteAccess(allowed);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * ProtocolCodec encodes the serial number (empty if there is no cached box info) and the flag
     * into a binary body. Whether the server accepts it is only logged, and the UI does not
     * change.
     */
    private void notifyServerRemoteAccess(boolean allowed) {
        RequestBody body = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                ProtocolCodec.buildBooleanRequest(boxInfo == null ? "" : boxInfo.getSerial_num(), allowed)
        );
        HttpUtil.enqueue(new Request.Builder()
                        .url(ApiUrls.getNgrokUrl())
                        .post(body)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        LogUtil.debug("通知大服务器设置远程访问失败:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LogUtil.debug("通知大服务器设置远程访问成功:" + ProtocolCodec.parseResultBean(response.body().bytes()));
                    }
                }
        );
    }

    /**
     * The work is posted to the UI thread because onCreate also calls this from OkHttp callbacks.
     * Each call finds the views again and replaces the listeners and texts, so repeated calls
     * overwrite the earlier setup.
     */
    private void initViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 存储空间
                findViewById(R.id.rl_memory_size)
                        .setOnClickListener(v -> startActivityForResult(new Intent(MeBkbManagerActivity.this,
                                StorageCapacityStatusActivity.class), 1));

                findViewById(R.id.rl_net_config)
                        .setOnClickListener(v -> startActivitySafely(MeBkbManagerActivity.this,
                                MeBkbNetConfigActivity.class));

                findViewById(R.id.rl_device_info)
                        .setOnClickListener(v -> startActivitySafely(MeBkbManagerActivity.this,
                                MeBkbDeviceInfoActivity.class));

                findViewById(R.id.rl_recover)
                        .setOnClickListener(v -> startActivitySafely(MeBkbManagerActivity.this,
                                MeBkbRecoveryActivity.class));

                // Request code 0 carries the current name, or an empty string if there is no
                // cached box info. The edited name comes back in the "name" extra.
                findViewById(R.id.rl_bkb_nickName).setOnClickListener(v -> {
                    Intent intent = new Intent(MeBkbManagerActivity.this, MeBkbNickNameActivity.class);
                    intent.putExtra("name", boxInfo == null ? "" : boxInfo.getName());
                    startActivityForResult(intent, 0);
                });

                // 解绑设备
                findViewById(R.id.rl_qr).setOnClickListener(v -> showUnbindDialog());

                memorySizeView = findViewById(R.id.tv_memory_size);
                nickNameView = findViewById(R.id.tv_nickName);
                // Used space is total capacity minus available capacity. For example, 100 GB with
                // 40 GB free gives 60 GB, formatted by StringUtil.formatFileSize into the
                // used-count string.
                long capacity = AppPrefs.getUserCapacity(MeBkbManagerActivity.this);
                long availableCapacity = AppPrefs.getAvailableCapacity(MeBkbManagerActivity.this);
                memorySizeView.setText(String.format(getString(R.string.activity_storage_already_used_count), StringUtil.formatFileSize(capacity - availableCapacity)));

                if (boxInfo != null)
                    nickNameView.setText(boxInfo.getName());

                netConnectView = findViewById(R.id.tv_net_connect);
                // This label reflects only the phone's own network check, not whether the box can
                // be reached.
                netConnectView.setText(ApiUrls.isNetworkConnected(MeBkbManagerActivity.this) ? R.string.has_connect_net : R.string.no_connect_net);

                backupCountView = findViewById(R.id.tv_backup_count);

                remoteSwitch = findViewById(R.id.sw_remote_conn);
                // The initial state comes from the stored preference, and loadBoxInfo later
                // corrects it from the server.
                remoteSwitch.setChecked(AppPrefs.isRemoteConnEnabled(MeBkbManagerActivity.this));
                remoteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // isPressed filters out programmatic setChecked calls: the failure revert,
                        // the dialog restores and loadBoxInfo. Only a real touch sends a request.
                        if (compoundButton.isPressed()) {
                            // Turning access off needs confirmation, while turning it on is sent
                            // at once.
                            if (!isChecked) {
                                showDisableRemoteDialog();
                            } else {
                                setRemoteAccess(true);
                            }
                        }
                    }
                });

                progressView = findViewById(R.id.pb_sw);
            }
        });
    }

    /**
     * Cancelling the dialog, by the back key or the negative button, puts the switch back on. Only
     * the positive button sends the disable request.
     */
    private void showDisableRemoteDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.me_bkp_managment_disable_remote_access_title)
                .setMessage(R.string.me_bkp_managment_disable_remote_access_message)
                .setOnCancelListener(dialogInterface -> remoteSwitch.setChecked(true))
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        remoteSwitch.setChecked(true);
                    }
                })
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setRemoteAccess(false);
                    }
                })
                .show();
    }

    private void showUnbindDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.unbind_device_message)
                .setPositiveButton(R.string.unbind_device_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        unbindDevice();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * The serial number comes from the cached box bean, not the boxInfo field. Without a cache the
     * request is not sent and a failure toast is shown. The request is an empty-form POST to the
     * unbind URL for that serial.
     */
    private void unbindDevice() {
        showLoading2();
        BoxInfoBean bean = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
        if (bean != null) {
            String sn = bean.getSerial_num();
            HttpUtil.enqueue(new Request.Builder()
                            .url(ApiUrls.getUnbindBoxUrl(sn))
                            .post(new FormBody.Builder().build())
                            .build(),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            dismissLoading();
                            MeBkbManagerActivity.this.runOnUiThread(() -> showToastMessage("解绑失败:" + e.getMessage()));
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            dismissLoading();
                            response.close();
                            // Only a successful status logs out. Any other status just dismisses
                            // the loading indicator, with no message.
                            if (response.isSuccessful()) {
                                MeBkbManagerActivity.this.runOnUiThread(() -> {
                                    showToastMessage("已解绑成功");
                                    logoutToWelcome();
                                });
                            }
                        }
                    }
            );
        } else {
            dismissLoading();
            MeBkbManagerActivity.this.runOnUiThread(() -> showToastMessage("解绑失败,获取不到用户信息"));

        }

    }

    /**
     * Order: cached beans are deleted, the session id is set to "unknown", the database is reset,
     * then the "closeAll" broadcast goes to receivers listening for it before the welcome screen
     * opens.
     */
    private void logoutToWelcome() {
        ObjectFileStore.deleteCachedBeans();
        AppPrefs.setSessionId(this, "unknown");
        StorageDatabase.getInstance().resetData();
        //发送广播
        Intent intent = new Intent();
        intent.setAction("closeAll");
        sendBroadcast(intent);

        startActivitySafely(this, WelcomeActivity.class);
    }

    /**
     * Fetches the box detail JSON to sync the firmware version and the remote-access state. A
     * network failure is only logged, which leaves the switch showing the stored preference.
     */
    private void loadBoxInfo() {
        HttpUtil.enqueue(new Request.Builder()
                        .url(ApiUrls.getInfoUrl())
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String json = response.body().string();
                        LogUtil.debug("json:" + json);
                        // 获取远程访问开关状态
                        try {
                            final BoxInfoDetail detail = BoxInfoDetail.getBoxInfoDetailWith(json);
                            // This inner catch keeps a firmware-version failure, such as a null
                            // detail, from stopping the switch update below.
                            try {
                                LogUtil.debug(detail);
                                AppPrefs.setFirmwareVersion(MeBkbManagerActivity.this, detail.getFirmware_version());
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            runOnUiThread(() -> {
                                // A null detail leaves the stored preference unchanged but still
                                // shows the switch as off.
                                if (detail != null)
                                    AppPrefs.setRemoteConnEnabled(MeBkbManagerActivity.this, detail.isAllowedRemote());
                                remoteSwitch.setChecked(detail != null && detail.isAllowedRemote());
                                // The progress view is hidden 500 ms after the switch is set,
                                // through the handler above.
                                handler.sendEmptyMessageDelayed(0, 500);
                            });
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the nickname screen. Request 1 is the storage screen,
        // whose OK result closes this screen too.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The result data is expected to carry the edited name in the "name" extra.
            if (nickNameView != null)
                nickNameView.setText(data.getStringExtra("name"));
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_bkb);
        userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
        boxInfo = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
        initViews();
        loadBoxInfo();

        // The response body is not read here. The callback picks up whatever is now cached under
        // "INFORESPBEAN" and rebuilds the views; a failure is ignored.
        BoxApi.getUserInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                userInfo = (UserInfoRespBean) ObjectFileStore.readFromFile("INFORESPBEAN");
                initViews();
            }
        });

        BoxApi.getBoxInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Same as above for the box bean, so the nickname label and the serial used by
                // later requests follow the cache.
                boxInfo = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
                initViews();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user info is requested again on each resume, and both the result and any failure are
        // ignored on this screen.
        BoxApi.getUserInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
    }
}
