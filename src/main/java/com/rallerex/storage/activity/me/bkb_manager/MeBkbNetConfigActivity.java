/*
 * Lets the user view the box's wired network setup and switch it between static addressing and
 * DHCP. Each onResume fetches the status through BoxApi.getNetworkInfo. The callback parses the
 * "info" object into an FSNetworkStatusBean and posts to the main-thread Handler, which stores it
 * as networkStatus, seeds protocol and (for a static setup) the four address fields, and calls
 * refreshViews. The segment control and four text watchers then change protocol and those fields,
 * and canSave compares them with networkStatus to enable the save button. saveNetworkConfig sends
 * the edit-box texts with protocol and closes the screen on success.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.net.FSNetworkStatusBean;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.StringUtil;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.SegmentControlView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MeBkbNetConfigActivity extends BaseActivity implements SegmentControlView.OnSegmentChangedListener {

    // view field
    private TextView wiredStatusText;
    private TextView wirelessStatusText;
    private SegmentControlView segmentControl;
    private TextView saveButton;
    private EditText ipAddressEdit;
    private EditText netMaskEdit;
    private EditText gatewayEdit;
    private EditText dnsEdit;
    private LoadingDialog loadingDialog;

    // member field
    private String placeholder = "";
    /**
     * Last status fetched from the box. It stays null until the first successful load, and
     * setFieldsEnabled, canSave, isWirelessConnected and refreshViews all bail out or return false
     * while it is null.
     */
    private FSNetworkStatusBean networkStatus = null;
    /**
     * Holds either the protocol the box reported or the one picked on the segment control
     * ("static" or "dhcp"). The text watchers and canSave branch on it.
     */
    private String protocol = "";
    /**
     * Static values being edited. The text watchers copy edits into these only while protocol is
     * static, so box values shown in DHCP mode never overwrite them.
     */
    private String ipAddress = "";
    private String netMask = "";
    private String gateway = "";
    private String dns = "";
    /**
     * Created on the main thread during construction, so runnables posted to it run there; the
     * OkHttp callbacks use it to touch views and state.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_net_config);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNetworkStatus();
    }

    private void setFieldsEnabled(boolean enabled) {
        // Forces the boxes off while no status is loaded or when the box reports the br-lan
        // device, whatever the caller asked for.
        enabled = (networkStatus == null || networkStatus.getDeviceName().equals("br-lan")) ? false : enabled;
        LogUtil.debug("Kai:" + (enabled ? "enable Edit Text" : "disable Edit Text"));
        ipAddressEdit.setClickable(enabled);
        ipAddressEdit.setEnabled(enabled);
        netMaskEdit.setClickable(enabled);
        netMaskEdit.setEnabled(enabled);
        gatewayEdit.setClickable(enabled);
        gatewayEdit.setEnabled(enabled);
        dnsEdit.setClickable(enabled);
        dnsEdit.setEnabled(enabled);
    }

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        // Shown until the first load settles; each outcome handled in loadNetworkStatus dismisses
        // it.
        loadingDialog.show();
        wiredStatusText = findViewById(R.id.tv_wired_net_status);
        wirelessStatusText = findViewById(R.id.tv_wireless_net_status);

        // 初始化点击操作
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());

        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNetworkConfig();
            }
        });

        segmentControl = findViewById(R.id.sc);
        segmentControl.setOnSegmentChangedListener(this);
        ipAddressEdit = findViewById(R.id.et_ip);
        netMaskEdit = findViewById(R.id.et_net_mask);
        gatewayEdit = findViewById(R.id.et_gateway);
        dnsEdit = findViewById(R.id.et_dns);

        ipAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits made in static mode are kept, because in DHCP mode the boxes show
                // read-only values from the box.
                if (protocol.equalsIgnoreCase("static")) {
                    ipAddress = s.toString();
                }
                // Runs on every keystroke and also on the setText calls in refreshViews and
                // onSegmentChanged, since setText fires text watchers.
                saveButton.setEnabled(canSave());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dnsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (protocol.equalsIgnoreCase("static")) {
                    dns = s.toString();
                }
                saveButton.setEnabled(canSave());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        gatewayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (protocol.equalsIgnoreCase("static")) {
                    gateway = s.toString();
                }
                saveButton.setEnabled(canSave());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        netMaskEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (protocol.equalsIgnoreCase("static")) {
                    netMask = s.toString();
                }
                saveButton.setEnabled(canSave());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs before any load, so networkStatus is null and both the fields and the save button
        // end up disabled.
        setFieldsEnabled(false);
        saveButton.setEnabled(canSave());

        // The wireless row opens the separate Wi-Fi setup screen.
        findViewById(R.id.tv_wireless_net).setOnClickListener(v -> startActivitySafely(this, MeBkbWiFiConfigActivity.class));
    }


    private void loadNetworkStatus() {
        BoxApi.getNetworkInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                handler.post(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(MeBkbNetConfigActivity.this, R.string.net_err, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response httpResponse) {
                // FSResponse wraps the raw reply so that success, body text and error code come
                // from one place.
                final FSResponse response = FSResponse.wrap(httpResponse);
                if (response.isSuccessfully()) {
                    LogUtil.debug(response.getBodyString());
                    // 获取信息
                    // parse network info
                    JSONObject jsonInfo;
                    try {
                        jsonInfo = new JSONObject(response.getBodyString());
                        // Only the nested "info" object is handed to the bean; a missing key
                        // throws JSONException into the catch below.
                        jsonInfo = jsonInfo.getJSONObject("info");
                        final FSNetworkStatusBean status = new FSNetworkStatusBean();
                        status.setNetworkStatusWithJson(jsonInfo);
                        // State is replaced on the main thread, the same thread the watchers and
                        // canSave run on, so they never see a half-updated set.
                        handler.post(() -> {
                            networkStatus = status;
                            protocol = networkStatus.getProto();
                            // For a DHCP setup the static fields keep their earlier values, which
                            // are empty on the first load, so switching to static later shows
                            // those.
                            if (protocol.equals("static")) {
                                ipAddress = networkStatus.getIpaddress();
                                netMask = networkStatus.getNetmask();
                                gateway = networkStatus.getGateway();
                                dns = networkStatus.getDns();
                            }
                            loadingDialog.dismiss();
                            refreshViews();
                        });
                    } catch (JSONException ex) {
                        ThrowableExtension.printStackTrace(ex);
                        handler.post(() -> {
                            loadingDialog.dismiss();
                            Toast.makeText(MeBkbNetConfigActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }
                } else {
                    // A non-success reply is passed to ErrorHandler as a box-server error with the
                    // reply's code.
                    handler.post(() -> {
                        loadingDialog.dismiss();
                        ErrorHandler.handleErrorMessage(MeBkbNetConfigActivity.this,
                                new ErrorHandler.ErrorMessage(response.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER));
                    });
                }
            }
        });
    }

    /**
     * Example: the box reports dhcp and the user picks static, so protocolChanged is true and
     * saving needs only valid DNS, netmask, IP and gateway values. If the box reports static and
     * nothing is edited, all five change flags are false and save stays off.
     */
    private boolean canSave() {
        if (networkStatus == null) {
            return false;
        }
        boolean ipChanged = !networkStatus.getIpaddress().equals(ipAddress);
        boolean netMaskChanged = !networkStatus.getNetmask().equals(netMask);
        boolean gatewayChanged = !networkStatus.getGateway().equals(gateway);
        boolean dnsChanged = !networkStatus.getDns().equals(dns);
        boolean protocolChanged = !networkStatus.getProto().equals(protocol);

        // 协议未变且不是 static 时不可保存
        if (!protocolChanged && !protocol.equals("static")) {
            return false;
        }

        if (ipChanged) {
            LogUtil.debug("kai: change ipaddress");
        }

        // The netmask must pass isIpAddress, while the other three only need to pass
        // containsIpAddress.
        return (ipChanged || netMaskChanged || gatewayChanged || dnsChanged || protocolChanged)
                && StringUtil.containsIpAddress(dns)
                && StringUtil.isIpAddress(netMask)
                && StringUtil.containsIpAddress(ipAddress)
                && StringUtil.containsIpAddress(gateway);
    }

    private void saveNetworkConfig() {
        loadingDialog.show();
        // Sends the edit-box texts rather than the cached fields; in DHCP mode these boxes hold
        // the box's current values or are blank.
        BoxApi.setNetworkStatic(protocol, ipAddressEdit.getText().toString(), netMaskEdit.getText().toString(),
                gatewayEdit.getText().toString(), dnsEdit.getText().toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException error) {
                        handler.post(() -> {
                            loadingDialog.dismiss();
                            Toast.makeText(MeBkbNetConfigActivity.this, R.string.net_err, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response httpResponse) {
                        final FSResponse response = FSResponse.wrap(httpResponse);
                        // On success the loading dialog is dismissed, the screen closes and a
                        // success toast shows; otherwise the error code goes to ErrorHandler.
                        if (response.isSuccessfully()) {
                            handler.post(() -> {
                                loadingDialog.dismiss();
                                finish();
                                Toast.makeText(MeBkbNetConfigActivity.this, R.string.global_set_success, Toast.LENGTH_SHORT).show();
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    ErrorHandler.handleErrorMessage(MeBkbNetConfigActivity.this,
                                            new ErrorHandler.ErrorMessage(response.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER));
                                }
                            });
                            return;
                        }
                    }
                });
    }

    /**
     * Counts as connected for the br-lan device, or for apcli0 when the BSSID is not all zeros and
     * the SSID is not empty.
     */
    private boolean isWirelessConnected() {
        if (networkStatus == null) {
            return false;
        }
        if (networkStatus.getDeviceName().equals("br-lan")) {
            return true;
        }
        if (networkStatus.getDeviceName().equals("apcli0") && !networkStatus.getBssid().equals("00:00:00:00:00:00") && !networkStatus.getSsid().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * There are three cases. If protocol is static, the cached static values are shown and can be
     * edited. If the box is static but dhcp is picked, the boxes are blanked and locked. Otherwise
     * both sides are dhcp, and the box's values are shown read-only.
     */
    private void refreshViews() {
        if (networkStatus == null) {
            return;
        }

        if (protocol.equals("static")) {
            dnsEdit.setText(dns);
            gatewayEdit.setText(gateway);
            netMaskEdit.setText(netMask);
            ipAddressEdit.setText(ipAddress);
            setFieldsEnabled(true);
        } else if (networkStatus.getProto().equals("static")) {
            dnsEdit.setText("");
            gatewayEdit.setText("");
            netMaskEdit.setText("");
            ipAddressEdit.setText("");
            setFieldsEnabled(false);
        } else {
            dnsEdit.setText(networkStatus.getDns());
            gatewayEdit.setText(networkStatus.getGateway());
            netMaskEdit.setText(networkStatus.getNetmask());
            ipAddressEdit.setText(networkStatus.getIpaddress());
            setFieldsEnabled(false);
        }
        // Index 1 means dhcp and index 0 everything else; this keeps the control in step with
        // protocol after a load.
        segmentControl.setSelectedIndex(protocol.equals("dhcp") ? 1 : 0);
        wiredStatusText.setText(networkStatus.getWiredConnected() ? R.string.network_wired_connected : R.string.network_wired_not_connect);
        // The wireless label is decided by isWirelessConnected rather than the wired flag.
        wirelessStatusText.setText(isWirelessConnected() ? R.string.network_wired_connected : R.string.network_wireless_not_connect);
    }

    @Override
    public void onSegmentChanged(int index) {
        LogUtil.debug("onSegmentChanged kai:" + index);
        segmentControl.setSelectedIndex(index);
        // Index 0 restores the cached static values and unlocks the boxes, unless setFieldsEnabled
        // forces them off.
        if (index == 0) {
            protocol = "static";
            // restore the saved static values
            dnsEdit.setText(dns);
            gatewayEdit.setText(gateway);
            netMaskEdit.setText(netMask);
            ipAddressEdit.setText(ipAddress);
            setFieldsEnabled(true);
        } else {
            protocol = "dhcp";
            setFieldsEnabled(false);
            // Skipped until networkStatus has been loaded.
            if (networkStatus != null) {
                dnsEdit.setText(networkStatus.getDns());
                gatewayEdit.setText(networkStatus.getGateway());
                netMaskEdit.setText(networkStatus.getNetmask());
                ipAddressEdit.setText(networkStatus.getIpaddress());
            }
        }
        // refreshViews repeats the same per-protocol choice and also updates the segment and
        // status labels.
        refreshViews();
    }
}
