/*
 * Shows and changes the box's scheduled shutdown plan and can turn the box off at once. The plan
 * is queried on create into planStatus, and callbacks update planStatus, then post view changes to
 * the handler. Handler messages double as a progress signal: -1 shows the progress bar, and any
 * other value hides it and shows an error toast. Turning the switch on without a saved time opens
 * the time picker; the picked time is saved first and the plan is enabled afterwards. Programmatic
 * switch changes are ignored by the switch listener, so only taps send requests.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

import picker.dialog.bottom.date.BottomSelectDateDialog;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.ApiCallback;
import com.rallerex.storage.bean.PlanStatusBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.IpUtils;
import com.rallerex.storage.util.LogUtil;

public class MeBkbShutdownPlanActivity extends BaseActivity implements View.OnClickListener {


    ProgressBar planProgress;
    SwitchCompat planSwitch;
    TextView shutdownTimeText;
    String TAG = " MeBkbShutdownPlanActivity : ";
    PlanStatusBean planStatus;
    private RelativeLayout shutdownTimeLayout;
    LinearLayout shutdownTimeContainer;
    /**
     * Bound to the main thread's looper, since the activity is constructed there; posted view
     * updates and messages run in the order they are queued.
     */
    Handler handler = new Handler(new ShutdownHandlerCallback(this));



    /**
     * enabled is the switch state when the time was picked; PlanSaveCallback turns the plan on
     * only if it is true and the plan is not already on.
     */
    final void savePlan(boolean enabled, String hour, String minute) {
        this.showLoading2();
        String hours = IpUtils.formatTimeField(hour);
        String mins = IpUtils.formatTimeField(minute);
        // The request and the string passed to PlanSaveCallback both use the formatted parts.
        String time = hours+":"+mins;
        ApiClient.setShutdownTime(hours, mins, new PlanSaveCallback(this, enabled, time));
    }

    /**
     * Message -1 shows the progress bar; PlanStateCallback records enable only on success.
     */
    final void applyPlanState(int enable) {
        this.handler.sendEmptyMessage(-1);
        ApiClient.setShutdownPlanState(enable, new PlanStateCallback(this, enable));
    }

    private void loadPlan() {
        // Runs only from onCreate, so the plan is not read again on resume.
        this.handler.sendEmptyMessage(-1);
        ApiClient.queryShutdownPlan(new PlanLoadCallback(this));
    }


    private void initViews() {
        this.findViewById(R.id.rl_bkb_shutdown_pro).setOnClickListener((v) -> {
            this.showTurnOffConfirm();
        });
        this.findViewById(R.id.ib_back).setOnClickListener((v) -> {
            this.finish();
        });
        this.shutdownTimeContainer = this.findViewById(R.id.ll_shutdown_time);
        this.shutdownTimeLayout = this.findViewById(R.id.rl_shutdown_time);
        this.shutdownTimeLayout.setOnClickListener(this);
        this.planProgress = this.findViewById(R.id.pb_shutdown_plan);
        this.planSwitch = this.findViewById(R.id.sw_shutdown_plan);
        this.shutdownTimeText = this.findViewById(R.id.tv_select_shutdown_time);
        this.planSwitch.setOnCheckedChangeListener(new PlanSwitchListener(this));
    }

    private void showTimePicker() {
        // Time only, no date; a selection saves through TimeSelectCallback and a cancel goes to
        // TimeCancelCallback.
        BottomSelectDateDialog mPicker = new BottomSelectDateDialog(this);
        mPicker.setShowDate(false);
        mPicker.setSeparators(":", "");
        mPicker.setOnSelectListener((new TimeSelectCallback(this)));
        mPicker.showDialog();
        mPicker.setOnCancelListener((new TimeCancelCallback(this)));
    }

    /**
     * planStatus is read inside the posted runnable, so the text shows the time held when the
     * runnable runs.
     */
    final void refreshShutdownTime() {
        this.handler.post(() -> {
            this.shutdownTimeText.setText(this.planStatus.getShutdownTime());
        });
    }



    /**
     * Cancel only dismisses the dialog, while confirm sends the turn-off request.
     */
    private void showTurnOffConfirm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.bakpal_turn_off_please_confirm));
        builder.setPositiveButton(R.string.confirm, (new TurnOffConfirmListener(this)));
        builder.setNegativeButton(R.string.global_cancel, (new TurnOffCancelListener(this)));
        builder.show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_shutdown_time) {
            this.showTimePicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shutdown_plan);
        this.initViews();
        this.loadPlan();
    }


    /** -1: a request goes out and the progress bar shows; any other what is a failed request's code. */
    static final class ShutdownHandlerCallback implements Handler.Callback {
        private final MeBkbShutdownPlanActivity screen;

        ShutdownHandlerCallback(MeBkbShutdownPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        public boolean handleMessage(Message msg) {
            screen.planProgress.setVisibility(msg.what == -1 ? View.VISIBLE : View.GONE);
            if (msg.what != -1) {
                Toast.makeText(screen, ApiCallback.describe(screen, msg.what), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    /** Shows the plan: the switch, and the time row while the plan is on. */
    static void showPlan(MeBkbShutdownPlanActivity screen) {
        screen.handler.post(() -> {
            boolean on = screen.planStatus.getShutdownStatus() == 1;
            screen.planProgress.setVisibility(View.GONE);
            screen.planSwitch.setChecked(on);
            screen.shutdownTimeContainer.setVisibility(on ? View.VISIBLE : View.GONE);
        });
        // refreshShutdownTime posts its own runnable after the one above, so the switch and row
        // visibility update before the time text.
        screen.refreshShutdownTime();
    }

    static final class PlanLoadCallback extends ApiCallback {
        private final MeBkbShutdownPlanActivity screen;

        PlanLoadCallback(MeBkbShutdownPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            // Parsed before showPlan, which reads planStatus inside its runnables;
            // PlanSwitchListener and TimeCancelCallback ignore events while it is still null.
            screen.planStatus = PlanStatusBean.analysisShutdownPlanStatus(getResponse());
            showPlan(screen);
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** The plan turned on or off; a refused change shows the plan as it was. */
    static final class PlanStateCallback extends ApiCallback {
        private final MeBkbShutdownPlanActivity screen;
        private final int enable;

        PlanStateCallback(MeBkbShutdownPlanActivity screen, int enable) {
            this.screen = screen;
            this.enable = enable;
        }

        @Override
        protected void onSuccess() {
            // The new state is recorded before showPlan, so the switch and time row follow it.
            screen.planStatus.setShutdownStatus(enable);
            showPlan(screen);
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
            // planStatus is unchanged on failure, so showPlan sets the switch back to the stored
            // state after the error message is queued.
            showPlan(screen);
        }
    }

    /** A saved time is shown; when it was picked to turn the plan on (enabled), the plan goes on. */
    static final class PlanSaveCallback extends ApiCallback {
        private final MeBkbShutdownPlanActivity screen;
        private final boolean enabled;
        private final String time;

        PlanSaveCallback(MeBkbShutdownPlanActivity screen, boolean enabled, String time) {
            this.screen = screen;
            this.enabled = enabled;
            this.time = time;
        }

        @Override
        protected void onSuccess() {
            screen.dismissLoading();
            // The formatted time is stored, so later empty-time checks treat the plan as having a
            // time.
            screen.planStatus.setShutdownTime(time);
            screen.refreshShutdownTime();
            // Example: the plan is off with no time; the user taps the switch on and picks a time.
            // enabled is true and the status is 0, so the plan is turned on here. If the status is
            // already 1, only the time changes.
            if (enabled && screen.planStatus.getShutdownStatus() != 1) {
                screen.applyPlanState(1);
            }
        }

        @Override
        protected void onError(int errCode) {
            screen.dismissLoading();
            screen.handler.sendEmptyMessage(errCode);
            // showPlan restores the switch, so a plan that had no time and was being turned on
            // falls back to off.
            showPlan(screen);
        }
    }

    /**
     * The user's taps only: turning the plan on without a time first asks for one (the picked time
     * then turns it on); otherwise the new state goes to the box.
     */
    static final class PlanSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final MeBkbShutdownPlanActivity screen;

        PlanSwitchListener(MeBkbShutdownPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A programmatic setChecked from showPlan or TimeCancelCallback is not a press, and
            // taps before the plan loads are ignored too.
            if (!buttonView.isPressed() || screen.planStatus == null) {
                return;
            }
            if (isChecked && screen.planStatus.getShutdownTime().isEmpty()) {
                screen.showTimePicker();
            } else {
                screen.applyPlanState(isChecked ? 1 : 0);
            }
        }
    }

    /** A picked time is saved; it turns the plan on when the switch is on. */
    static final class TimeSelectCallback implements BottomSelectDateDialog.OnSelectListener {
        private final MeBkbShutdownPlanActivity screen;

        TimeSelectCallback(MeBkbShutdownPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onSelect(String hour, String minute) {
            // The switch state at pick time decides whether the saved time also enables the plan;
            // picking from the time row with the switch off only changes the time.
            screen.savePlan(screen.planSwitch.isChecked(), hour, minute);
        }
    }

    /** No time picked: a plan still without a time stays off. */
    static final class TimeCancelCallback implements DialogInterface.OnCancelListener {
        private final MeBkbShutdownPlanActivity screen;

        TimeCancelCallback(MeBkbShutdownPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // This setChecked is not a press, so no request is sent; the plan had only been
            // switched on on screen.
            if (screen.planStatus != null && screen.planStatus.getShutdownTime().isEmpty()) {
                screen.planSwitch.setChecked(false);
            }
        }
    }

    /** Confirmed: the box turns off now. */
    static final class TurnOffConfirmListener implements DialogInterface.OnClickListener {
        private final MeBkbShutdownPlanActivity screen;

        TurnOffConfirmListener(MeBkbShutdownPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 shows the progress bar while the request runs. On success the screen closes; on
            // error the error message hides the bar and shows a toast.
            screen.handler.sendEmptyMessage(-1);
            ApiClient.turnOffBox(new ApiCallback() {
                @Override
                protected void onSuccess() {
                    screen.handler.post(screen::finish);
                }

                @Override
                protected void onError(int errCode) {
                    screen.handler.sendEmptyMessage(errCode);
                }
            });
        }
    }

    static final class TurnOffCancelListener implements DialogInterface.OnClickListener {
        private final MeBkbShutdownPlanActivity screen;

        TurnOffCancelListener(MeBkbShutdownPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogUtil.debug(screen.TAG + "turn off cancelled");
            dialog.dismiss();
        }
    }
}
