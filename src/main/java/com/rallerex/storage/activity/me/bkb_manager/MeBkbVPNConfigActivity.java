/*
 * Shows the VPN line and traffic of the box with the saved serial, lets the user turn the VPN on
 * or off, and opens a payment page to upgrade the line. Each time the screen resumes, fetchVpnLine
 * fills in the line and traffic, and loadVpnInfo stores vpnBean and then asks for the VPN's state.
 * A tap on the switch goes through a confirm dialog; confirming calls setConfigVpn, and on success
 * the state is read back with refreshVpnStatus. Every state answer reaches the switch through
 * postSwitchState, a what-1 message on handler delayed 500 ms, which also hides progressBar.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.ApiCallback;
import com.rallerex.storage.bean.VPNBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.LogUtil;

public class MeBkbVPNConfigActivity extends BaseActivity {

    String TAG = " MeBkbVPNConfigActivity : ";
    View progressBar;
    SwitchCompat vpnSwitch;
    private TextView currentLineText, usedTrafficText, surplusFlowText;
    private TextView tvUsedTitle, tvAvailableTitle;
    private RelativeLayout upgradeLayout;

    private TextView tvUpgradeHighSpeed;
    /** The VPN account queryVpnInfo gave, sent along when the VPN is turned on or off. */
    VPNBean vpnBean;
    /**
     * Built while the activity is constructed on the main thread, so it uses the main looper and
     * all work sent or posted to it runs on the main thread.
     */
    private Handler handler = new Handler(new VpnMessageCallback(this));

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        progressBar = findViewById(R.id.pb_vpn);
        vpnSwitch = findViewById(R.id.sw_remote_vpn);
        currentLineText = findViewById(R.id.tv_current_path);
        usedTrafficText = findViewById(R.id.tv_current_use);
        surplusFlowText = findViewById(R.id.tv_current_available);

        tvUsedTitle = findViewById(R.id.tv_current_use_t);
        tvAvailableTitle = findViewById(R.id.tv_current_available_t);

        upgradeLayout = findViewById(R.id.rl_upgrade_high_speed);
        tvUpgradeHighSpeed = findViewById(R.id.tv_high_speed);//免费专线升级高速专线
        // Opens the upgrade payment page in whatever app handles ACTION_VIEW, passing the box
        // serial and "android" as the version query parameter.
        upgradeLayout.setOnClickListener(v -> {
            String url = "https://login.vendor.example/web/#/vpnPay?serial_number="
                    + AppPrefs.getSerial(this) + "&version=android";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        });
        vpnSwitch.setOnCheckedChangeListener(new VpnSwitchListener(this));
    }

    /**
     * type is the direction asked: 1 for on, 0 for off. Cancelling the dialog by back does what
     * the cancel button does: the switch is set opposite to that direction, so an unconfirmed tap
     * on puts it back to off.
     */
    final void showConfirmDialog(int type, int title, int content) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(R.string.global_cancel, new CancelClickListener(this, type))
                .setPositiveButton(R.string.global_confirm, new ConfirmClickListener(this, type))
                .setOnCancelListener(dialog -> vpnSwitch.setChecked(type != 1))
                .show();
    }

    /**
     * vpnBean may still be null here if queryVpnInfo has not succeeded; it is passed on as it is.
     * SetVpnCallback keeps isOpen so it can read back or restore the switch.
     */
    private void setConfigVpn(boolean isOpen, VPNBean vpnBean) {
        LogUtil.debug(TAG + " setConfigVpn isVPNEnable : " + isOpen);
        ApiClient.setVpnEnabled(isOpen, vpnBean,new SetVpnCallback(this, isOpen));
    }

    /**
     * A null bean changes nothing. Views are set inside handler.post so they change on the main
     * thread. Only the line value "free" picks the free-line texts, e.g. "free" shows the
     * current_month titles and the upgrade text; any other value shows the high-speed texts.
     */
    private void updateVpnInfo(VPNBean vpn) {
        if (vpn != null) {
            handler.post(() -> {
                boolean isFree = vpn.getLine().equals("free");
                currentLineText.setText(getString(isFree ? R.string.free_line : R.string.high_speed_line));
                tvUsedTitle.setText(getString(isFree ? R.string.current_month_use : R.string.current_use));
                tvAvailableTitle.setText(getString(isFree ? R.string.current_month_available : R.string.current_available));
                tvUpgradeHighSpeed.setText(getString(isFree ? R.string.upgrade_high_speed : R.string.add_upgrade_high_speed));
                usedTrafficText.setText(vpn.getUsed_traffic());
                surplusFlowText.setText(vpn.getSurplus_flow());
            });
        }
    }

    /**
     * Shows progressBar and asks for the state of the box named by the saved serial; isOpen is
     * only the fallback VpnStateCallback shows if that request fails.
     */
    final void refreshVpnStatus(boolean isOpen) {
        progressBar.setVisibility(View.VISIBLE);
        String serialNumber = AppPrefs.getSerial(this);
        ApiClient.fetchVpnStatus(serialNumber, "app", new VpnStateCallback(this, isOpen));
    }

    /**
     * Each request here that shows progressBar answers through this method in both its success and
     * error callbacks, so the bar is hidden and the switch set 500 ms after the answer, on the
     * main thread.
     */
    final void postSwitchState(boolean isOpen) {
        Message message = new Message();
        message.what = 1;
        message.obj = isOpen;
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * VpnInfoCallback chains the state query after this one, so vpnBean is set before that first
     * refreshVpnStatus.
     */
    private void loadVpnInfo() {
        String sn = AppPrefs.getSerial(this);
        ApiClient.queryVpnInfo(sn,new VpnInfoCallback(this));
    }

    private void fetchVpnLine() {
        ApiClient.fetchVpnLines(new VpnLineCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bkb_vpn_info);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests start from a background thread each time the screen comes back, so line,
        // traffic and state are fetched again after returning from the upgrade page.
        new Thread(() -> {
            fetchVpnLine();
            loadVpnInfo();
        }).start();
    }

    /** what 1: the VPN's state (obj) after a request, shown on the switch. */
    static final class VpnMessageCallback implements Handler.Callback {
        private final MeBkbVPNConfigActivity screen;

        VpnMessageCallback(MeBkbVPNConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Other what values are consumed and ignored. obj must be a Boolean, as
            // postSwitchState puts it.
            if (msg.what == 1) {
                screen.progressBar.setVisibility(View.GONE);
                screen.vpnSwitch.setChecked((Boolean) msg.obj);
            }
            return true;
        }
    }

    /** A tap on the switch asks first; type 1 turns the VPN on, 0 off. */
    static final class VpnSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final MeBkbVPNConfigActivity screen;

        VpnSwitchListener(MeBkbVPNConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed is true only for a user's touch, so the setChecked calls made by the
            // dialogs and callbacks don't open the confirm dialog again.
            if (buttonView.isPressed()) {
                screen.showConfirmDialog(isChecked ? 1 : 0, R.string.confirm,
                        isChecked ? R.string.vpn_open_confirm : R.string.vpn_close_confirm);
            }
        }
    }

    /**
     * Confirmed: shows progressBar and sends the chosen direction with the stored vpnBean; type 1
     * sends true, 0 sends false.
     */
    static final class ConfirmClickListener implements DialogInterface.OnClickListener {
        private final MeBkbVPNConfigActivity screen;
        private final int type;

        ConfirmClickListener(MeBkbVPNConfigActivity screen, int type) {
            this.screen = screen;
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            screen.progressBar.setVisibility(View.VISIBLE);
            screen.setConfigVpn(type == 1, screen.vpnBean);
        }
    }

    /** Not confirmed: the switch goes back. */
    static final class CancelClickListener implements DialogInterface.OnClickListener {
        private final MeBkbVPNConfigActivity screen;
        private final int type;

        CancelClickListener(MeBkbVPNConfigActivity screen, int type) {
            this.screen = screen;
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // type 1 (turning on) sets the switch back to off, type 0 back to on.
            screen.vpnSwitch.setChecked(type != 1);
        }
    }

    /** Done: the state is read back from the box; refused: the switch goes back, with the reason. */
    static final class SetVpnCallback extends ApiCallback {
        private final MeBkbVPNConfigActivity screen;
        private final boolean isOpen;

        SetVpnCallback(MeBkbVPNConfigActivity screen, boolean isOpen) {
            this.screen = screen;
            this.isOpen = isOpen;
        }

        @Override
        protected void onSuccess() {
            // The switch is set from the box's reply rather than from isOpen; isOpen is shown only
            // if that query fails.
            screen.handler.post(() -> screen.refreshVpnStatus(isOpen));
        }

        @Override
        protected void onError(int errCode) {
            // The switch goes back to the state before the tap, e.g. a refused turn-on shows off;
            // the toast runs on the UI thread with the text describe gives for errCode.
            screen.postSwitchState(!isOpen);
            screen.runOnUiThread(() -> Toast.makeText(screen, describe(screen, errCode), Toast.LENGTH_SHORT).show());
        }
    }

    /** The box's VPN state; when it can't tell, the switch shows isOpen. */
    static final class VpnStateCallback extends ApiCallback {
        private final MeBkbVPNConfigActivity screen;
        private final boolean isOpen;

        VpnStateCallback(MeBkbVPNConfigActivity screen, boolean isOpen) {
            this.screen = screen;
            this.isOpen = isOpen;
        }

        @Override
        protected void onSuccess() {
            // analysisVpnStatus turns the reply into the Boolean posted to the switch.
            screen.postSwitchState(VPNBean.analysisVpnStatus(getResponse()));
        }

        @Override
        protected void onError(int errCode) {
            screen.postSwitchState(isOpen);
        }
    }

    /** The VPN account, kept for the switch, then the VPN's state. */
    static final class VpnInfoCallback extends ApiCallback {
        private final MeBkbVPNConfigActivity screen;

        VpnInfoCallback(MeBkbVPNConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            screen.vpnBean = VPNBean.analysisVpnInfo(getResponse());
            // The current switch state is the fallback, so a failed state query leaves the switch
            // as it is while still hiding the bar.
            screen.handler.post(() -> screen.refreshVpnStatus(screen.vpnSwitch.isChecked()));
        }

        @Override
        protected void onError(int errCode) {
            // vpnBean keeps its earlier value, null on a first failure, and no state query
            // follows.
            LogUtil.debug(screen.TAG + "vpn info: " + errCode);
        }
    }

    /** The line and its traffic. */
    static final class VpnLineCallback extends ApiCallback {
        private final MeBkbVPNConfigActivity screen;

        VpnLineCallback(MeBkbVPNConfigActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            // updateVpnInfo skips a null result of the parse.
            screen.updateVpnInfo(VPNBean.analysisVPNPathFlowInfo(getResponse()));
        }

        @Override
        protected void onError(int errCode) {
            LogUtil.debug(screen.TAG + "vpn line: " + errCode);
        }
    }
}
