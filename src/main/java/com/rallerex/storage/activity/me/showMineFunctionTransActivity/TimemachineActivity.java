/*
 * Shows and toggles one box feature with a switch. initViews creates the loading dialog, requests
 * the box status and seeds the switch from the stored value, which the remote state then replaces.
 * Toggling sends the new state to the box, and on failure the switch is put back. Every outcome
 * reaches handler as a message that clears the loading indicators, then either sets the switch or
 * shows a toast chosen by code.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import android.support.v7.widget.SwitchCompat;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TimemachineActivity extends BaseActivity {
    SwitchCompat timemachineSwitch;
    ProgressBar progressBar;
    LoadingDialog loadingDialog;
    /**
     * Message codes: 1 is a success with nothing more to do, 3 carries a Boolean switch state, 0
     * and -1 to -3 show fixed error toasts, and any other code shows the text in obj.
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
                // The listener is detached while the state is set in code, so the change does not
                // trigger another setTimemachine request.
                timemachineSwitch.setOnCheckedChangeListener(null);
                timemachineSwitch.setChecked((boolean) msg.obj);
                timemachineSwitch.setOnCheckedChangeListener((view, isChecked) -> setTimemachine(isChecked));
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

    final void setTimemachine(boolean isOpen) {
        // Dismissed when handler receives this request's message.
        loadingDialog.show();
        ApiClient.setTimemachine(isOpen, new ApiCallback() {
            @Override
            protected void onError(int errCode) {
                // The switch is put back to the state from before the toggle, then the error code
                // becomes the message's what, with an error text as obj.
                handler.obtainMessage(3, !isOpen).sendToTarget();
                // Example: errCode -2 sends the revert, then message -2, which shows the
                // gateway-disconnect toast; errCode 3 sends only the revert.
                if (errCode != 3)
                    handler.obtainMessage(errCode, TimemachineActivity.this.getString(R.string.error_data_exception)).sendToTarget();
            }

            @Override
            protected void onSuccess() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    final void loadTimemachineState() {
        ApiClient.getBoxStatus(new LoadingCallback(handler) {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject resp = new JSONObject(response);
                    int err = resp.optInt("err");
                    if (err == 0) {
                        // The state is read from result.status, saved locally, then sent as
                        // message 3. A reply that fails to parse sends 500 with error text, which
                        // reaches the default case.
                        boolean isOpen = resp.optJSONObject("result").getBoolean("status");
                        DeviceUtil.setTimemachineEnabled(TimemachineActivity.this, isOpen);
                        sendMessage(3, isOpen);
                    } else {
                        sendError(err);
                    }
                } catch (JSONException e) {
                    LogUtil.error(e.toString());
                    sendMessage(500, TimemachineActivity.this.getString(R.string.error_data_exception));
                } finally {
                    sendOnSuccess();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timemachine);
        initViews();
    }

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        timemachineSwitch = findViewById(R.id.sw_timemachine);
        progressBar = findViewById(R.id.pb_timemachine);
        // The status request goes out before initSwitch seeds the switch from the stored value.
        loadTimemachineState();
        initSwitch();
    }

    private void initSwitch() {
        timemachineSwitch.setChecked(DeviceUtil.isTimemachineEnabled(this));
        // The listener is attached only after the seed, so setting the stored value sends no
        // request.
        timemachineSwitch.setOnCheckedChangeListener((view, isChecked) -> setTimemachine(isChecked));
    }
}
