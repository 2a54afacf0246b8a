/*
 * Shows and toggles a box's NFS access with one switch. initViews makes the loading dialog,
 * requests the box status and sets the switch from the locally stored value, so the remote answer
 * replaces it later. Every reply and error is sent as a message to handler. The handler closes the
 * dialog and progress bar, then either sets the switch or shows a toast chosen by message code.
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

public class NFSvisitActivity extends BaseActivity {
    SwitchCompat nfsSwitch;
    ProgressBar progressBar;
    LoadingDialog loadingDialog;
    /**
     * Runs on the thread that built the activity. Each message first clears both loading
     * indicators, so even a plain success (what 1) closes them.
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
                // The listener is removed while the state is set in code, so this update does not
                // send a new request; it is then attached again.
                nfsSwitch.setOnCheckedChangeListener(null);
                nfsSwitch.setChecked((boolean) msg.obj);
                nfsSwitch.setOnCheckedChangeListener((view, isChecked) -> setNfsVisit(isChecked));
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
                // Codes with no case land here. Example: what 500 from a parse failure shows its
                // obj text.
                showToastMessage(msg.obj + "");
                break;
        }

        return true;
    });


    final void setNfsVisit(boolean isOpen) {
        // Shown here and dismissed by whichever message the request sends to handler.
        loadingDialog.show();
        ApiClient.setNfsVisit(isOpen, new ApiCallback() {
            @Override
            protected void onError(int errCode) {
                // The switch is put back to the state from before the toggle, then the error code
                // becomes the message's what, with an error text as obj.
                handler.obtainMessage(3, !isOpen).sendToTarget();
                // Code 3 sends only the revert. Example: errCode -1 sends the revert, then message
                // -1, which shows the unreachable-host toast.
                if (errCode != 3)
                    handler.obtainMessage(errCode,
                            NFSvisitActivity.this.getString(R.string.error_data_exception)).sendToTarget();
            }

            @Override
            protected void onSuccess() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    final void loadNfsState() {
        ApiClient.getBoxStatus(new LoadingCallback(handler) {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject resp = new JSONObject(response);
                    int err = resp.optInt("err");
                    if (err == 0) {
                        // A zero err carries the state in result.enable_status; it is stored
                        // locally and sent as message 3 to move the switch.
                        boolean isOpen = resp.optJSONObject("result").getBoolean("enable_status");
                        DeviceUtil.setNfsVisitEnabled(NFSvisitActivity.this, isOpen);
                        sendMessage(3, isOpen);
                    } else {
                        sendError(err);
                    }
                } catch (JSONException e) {
                    LogUtil.error(e.toString());
                    sendMessage(500, NFSvisitActivity.this.getString(R.string.error_data_exception));
                } finally {
                    sendOnSuccess();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfs_visit);
        initViews();
    }

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        nfsSwitch = findViewById(R.id.sw_nfs_visit);
        progressBar = findViewById(R.id.pb_nfs_visit);
        loadNfsState();
        initSwitch();
    }

    private void initSwitch() {
        // Starts from the locally stored value, which loadNfsState writes after a successful
        // status read.
        nfsSwitch.setChecked(DeviceUtil.isNfsVisitEnabled(this));
        nfsSwitch.setOnCheckedChangeListener((view, isChecked) -> setNfsVisit(isChecked));
    }
}
