/*
 * Shows and toggles one box feature with a switch, taking its on state from the box's device
 * status. initViews creates the loading dialog, finds the views, requests the box status and seeds
 * the switch from the stored value, which the remote state then replaces. Toggling sends the new
 * state, and a failure puts the switch back. All outcomes go to handler as messages that clear the
 * indicators, then set the switch or show a toast chosen by code.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.widget.SwitchCompat;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.BoxInfoDetail;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TransmissionActivity extends BaseActivity {
    SwitchCompat transmissionSwitch;
    ProgressBar progressBar;
    LoadingDialog loadingDialog;
    private TextView hintTextView;
    /**
     * The detail parsed from the last successful status reply; it is null until one arrives.
     */
    BoxInfoDetail boxInfo;
    /**
     * Message codes: 1 is a plain success, 3 carries a Boolean state for the switch, 0 and -1 to
     * -3 show fixed error toasts, and other codes show obj as text.
     */
    Handler handler = new Handler(msg -> {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        switch (msg.what) {
            case 1:
                break;
            case 3:
                // The listener is detached around the set, so the change made in code sends no new
                // setTransmission request.
                transmissionSwitch.setOnCheckedChangeListener(null);
                transmissionSwitch.setChecked((boolean) msg.obj);
                transmissionSwitch.setOnCheckedChangeListener((view, isChecked) -> setTransmission(isChecked));
                break;
            case 0x00:
                showToast(R.string.error_network_exception);
                break;
            case -0x01:
                showToast(R.string.error_can_not_reach_host);
                break;
            case -0x02:
                showToast(R.string.error_gateway_disconnect);
                break;
            case -0x03:
                showToast(R.string.error_gateway_busy);
                break;
            default:
                showToastMessage(msg.obj + "");
                break;
        }
        return true;
    });

    final void setTransmission(boolean isOpen) {
        // Shown before the request; handler dismisses it on any reply message.
        loadingDialog.show();
        ApiClient.setTransmission(isOpen, new ApiCallback() {
            @Override
            protected void onError(int errCode) {
                // The switch is returned to the state from before the toggle, then the error code
                // becomes the message's what, with error text as obj.
                handler.obtainMessage(3, !isOpen).sendToTarget();
                // Example: errCode -3 sends the revert, then message -3, which shows the
                // gateway-busy toast; errCode 3 sends only the revert.
                if (errCode != 3)
                    handler.obtainMessage(errCode, TransmissionActivity.this.getString(R.string.error_data_exception)).sendToTarget();
            }

            @Override
            protected void onSuccess() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    final void loadTransmissionState() {
        ApiClient.getBoxStatus(new LoadingCallback(handler) {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject resp = new JSONObject(response);
                    int err = resp.optInt("err");
                    if (err == 0) {
                        // The state is the box's device status in the same reply. A device status of
                        // exactly 2 counts as on, and any other value counts as off.
                        boxInfo = BoxInfoDetail.getBoxInfoDetailWith(response);
                        // Example: a device status of 2 stores and shows on; 1 or 0 stores and
                        // shows off.
                        boolean isOpen = boxInfo.getDeviceStatus() == 2;
                        DeviceUtil.setTransmissionEnabled(TransmissionActivity.this, isOpen);
                        sendMessage(3, isOpen);
                    } else {
                        sendError(err);
                    }
                } catch (JSONException e) {
                    LogUtil.error(e.toString());
                    // A parse failure sends 500, which falls to the handler's default case and
                    // shows this text as a toast.
                    sendMessage(500, TransmissionActivity.this.getString(R.string.error_data_exception));
                } finally {
                    sendOnSuccess();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmission);
        initViews();
    }

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        transmissionSwitch = findViewById(R.id.sw_transmission);
        progressBar = findViewById(R.id.pb_transmission);
        hintTextView = findViewById(R.id.tv_transmission_hint);
        // The request goes out before initSwitch seeds the switch and attaches its listener, so
        // the seed sends nothing.
        loadTransmissionState();
        initSwitch();
    }

    private void initSwitch() {
        transmissionSwitch.setChecked(DeviceUtil.isTransmissionEnabled(this));
        transmissionSwitch.setOnCheckedChangeListener((view, isChecked) -> setTransmission(isChecked));
    }
}
