/*
 * Lets the user switch SMB share access on the storage box on or off, set its password, and see
 * the addresses that reach the share. On create, the views are bound and the switch is first set
 * from the cached flag in AppPrefs. loadSmbInfo then fetches the box info, sets the switch from
 * it, writes it back to AppPrefs, and hides the progress bar 500 ms later. A user toggle, or a
 * confirmed password dialog, calls setSmbEnabled. That method posts the change to the box and
 * reflects the outcome in the switch, AppPrefs and the info layout. Every view update from a
 * network callback goes through uiHandler or runOnUiThread.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.BoxInfoDetail;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class SmbTransferActivity extends BaseActivity {

    private SwitchCompat smbSwitch;

    private RelativeLayout smbNameLayout;
    private RelativeLayout smbPwdLayout;

    private View progressBar;

    private TextView windowAddressText;
    private TextView iosAddressText;
    private LinearLayout smbAddressLayout;
    RelativeLayout smbInfoLayout;

    /**
     * Sends enable as "1" or "0" plus the password to the SMB config endpoint. Turning access off
     * sends an empty password.
     */
    private void setSmbEnabled(boolean enabled, String password) {

        FormBody formBody = new FormBody.Builder().add("enable", (enabled ? "1" : "0")).add("password", password).build();
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getSmbConfigUrl()).post(formBody).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ThrowableExtension.printStackTrace(e);
                showToast(R.string.global_modify_failed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (FSResponse.wrap(response).isSuccessfully()) {
                    AppPrefs.setSmbAccessEnabled(SmbTransferActivity.this, enabled);
                    // setChecked here does not call setSmbEnabled again, because the listener only
                    // acts while the switch is pressed.
                    uiHandler.post(() -> {
                        smbSwitch.setChecked(enabled);
                        smbInfoLayout.setVisibility(smbSwitch.isChecked() ? View.VISIBLE : View.GONE);
                        refreshAddresses();
                    });
                } else {
                    AppPrefs.setSmbAccessEnabled(SmbTransferActivity.this, !enabled);
                    uiHandler.post(() -> {
                        smbSwitch.setChecked(!enabled);
                        showToast(R.string.global_modify_failed);
                        smbInfoLayout.setVisibility(smbSwitch.isChecked() ? View.VISIBLE : View.GONE);
                    });
                }
            }
        });
    }

    private void bindListeners() {

        smbPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is only registered on smbPwdLayout, so this case is the only one
                // reached.
                switch (v.getId()) {
                    case R.id.rl_smb_pwd:
                        showChangePasswordDialog();
                        break;
                }
            }
        });
    }

    private void initViews() {

        smbSwitch = findViewById(R.id.sw_smb);
        progressBar = findViewById(R.id.pb_sw);
        smbNameLayout = findViewById(R.id.rl_smb_name);
        smbPwdLayout = findViewById(R.id.rl_smb_pwd);

        windowAddressText = findViewById(R.id.address_window);
        iosAddressText = findViewById(R.id.address_ios);
        smbAddressLayout = findViewById(R.id.smb_address);
        smbInfoLayout = findViewById(R.id.smb_info);

        // This runs before the cached flag is applied below, so visibility follows the switch's
        // layout default until a network result updates it.
        smbInfoLayout.setVisibility(smbSwitch.isChecked() ? View.VISIBLE : View.GONE);
        loadSmbInfo();
        // Shows the cached state at once; loadSmbInfo's answer overrides it later on the UI
        // thread.
        smbSwitch.setChecked(AppPrefs.isSmbAccessEnabled(this));
        // The listener is attached after the initial setChecked, and it also ignores unpressed
        // changes, so neither the cached nor the loaded state sends a request.
        smbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only react to changes made by the user, not programmatic ones
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        showEnableSmbDialog();
                    } else {
                        setSmbEnabled(false, "");
                    }
                }
            }
        });
    }

    /**
     * Enabling needs a password first; the request is sent only from the positive button.
     */
    private void showEnableSmbDialog() {
        final AppCompatEditText passwordInput = new AppCompatEditText(this);
        passwordInput.setSingleLine();

        new AlertDialog.Builder(this)
                .setView(passwordInput)
                .setTitle("PC访问")
                .setMessage("设置访问密码")
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSmbEnabled(true, passwordInput.getText().toString());
                    }
                })
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel and dismiss both revert the switch, since nothing was sent to the
                        // box. This programmatic change is not pressed, so it triggers no request.
                        smbSwitch.setChecked(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        smbSwitch.setChecked(false);
                    }
                })
                .show();
    }

    /**
     * Confirming always sends enable=1 with the new password, so changing the password also turns
     * access on. Cancelling sends nothing.
     */
    private void showChangePasswordDialog() {
        final AppCompatEditText passwordInput = new AppCompatEditText(this);
        passwordInput.setSingleLine();

        new AlertDialog.Builder(this)
                .setView(passwordInput)
                .setTitle("PC访问")
                .setMessage("设置访问密码")
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSmbEnabled(true, passwordInput.getText().toString());
                    }
                })
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    private void loadSmbInfo() {
        HttpUtil.enqueue(new Request.Builder().url(ApiUrls.getInfoUrl()).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // boxInfoDetail may be null, which the UI code below checks for.
                BoxInfoDetail boxInfoDetail = BoxInfoDetail.
                        getBoxInfoDetailWith(response.body().string());
                // Wrapped so that a null detail or a failing preference write still lets the
                // switch and layout update below run.
                try {
                    AppPrefs.setFirmwareVersion(SmbTransferActivity.this,
                            boxInfoDetail.getFirmware_version());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null detail leaves the switch off; AppPrefs is then synced from the
                        // switch, not from the response.
                        smbSwitch.setChecked(boxInfoDetail != null
                                && boxInfoDetail.isSmbEnable());
                        AppPrefs.setSmbAccessEnabled(SmbTransferActivity.this,
                                smbSwitch.isChecked());
                        smbInfoLayout.setVisibility(smbSwitch
                                .isChecked() ? View.VISIBLE : View.GONE);
                        refreshAddresses();
                        // The empty message reaches handleMessage, which hides the progress bar. A
                        // failed request never sends it, so the bar stays visible.
                        uiHandler.sendEmptyMessageDelayed(0, 500);
                    }
                });
            }
        });
    }

    private void refreshAddresses() {
        String baseUrl = SsdpBoxManager.getInstance().getBaseUrl();
        try {
            URL url = new URL(baseUrl);
            String host = url.getHost();
            windowAddressText.setText("\\\\" + host + "\\data");
            iosAddressText.setText("smb://" + host + "/data");
        } catch (MalformedURLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // Any message hides the progress indicator shown while the switch state loads
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            progressBar.setVisibility(View.GONE);
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smb_transfer);
        initViews();
        bindListeners();
    }
}
