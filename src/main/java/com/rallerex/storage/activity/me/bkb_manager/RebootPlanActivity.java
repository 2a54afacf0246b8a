/*
 * Shows and edits the box's scheduled reboot: a switch turns the plan on or off and a row opens a
 * time picker. onCreate loads the plan into planStatus, and refreshViews draws the switch, the
 * settings row and the time from it. The handler takes -1 to show progressBar before a request and
 * any other what as an error code, which hides the bar and shows a toast. Times are picked in
 * local time and sent in UTC; the stored time is shown through toLocalTime.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.widget.Toast;

import picker.dialog.bottom.date.BottomSelectDateDialog;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.ApiCallback;
import com.rallerex.storage.bean.PlanStatusBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.TimeFormatter;

public class RebootPlanActivity extends BaseActivity implements View.OnClickListener {
    String TAG= "RebootPlanActivity : ";
    SwitchCompat rebootSwitch;
    LinearLayout settingLayout;
    TextView rebootTimeText;
    ProgressBar progressBar;

    /**
     * Null until the first load succeeds; refreshViews and SetRebootCallback read it without a
     * check.
     */
    PlanStatusBean planStatus;
    Handler handler = new Handler(new RebootMessageCallback(this));

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        rebootSwitch = findViewById(R.id.sw_reboot_plan);
        progressBar = findViewById(R.id.pb_reboot_plan);
        settingLayout = findViewById(R.id.ll_setting_reboot_plan);
        rebootTimeText = findViewById(R.id.tv_select_reboot_time);
        findViewById(R.id.rl_reboot_time).setOnClickListener(this);
        rebootSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed limits this to user taps, so setChecked here and in refreshViews doesn't
            // loop back into a request.
            if (buttonView.isPressed()) {
                // Until planStatus is loaded, a tap leaves the switch off. With no time set, any
                // tap shows a prompt and leaves the switch off.
                if (planStatus == null) {
                    rebootSwitch.setChecked(false);
                } else if (planStatus.getRebootTime().isEmpty()){
                    showToast(R.string.please_set_the_time);
                    rebootSwitch.setChecked(false);
                } else {
                    // Checked sends 1, unchecked sends 0.
                    setRebootEnabled(isChecked ? 1 : 0);
                }
            }
        });
    }

    private void showTimePicker(){
        BottomSelectDateDialog cBottomSelectDate = new BottomSelectDateDialog(this);
        cBottomSelectDate.setShowDate(false);
        cBottomSelectDate.setSeparators(":","");
        // The picker always saves with isOpen false, so picking a time reloads the plan instead of
        // turning it on.
        cBottomSelectDate.setOnSelectListener((hour, minute) ->
                updateRebootPlan(hour, minute, false));
        cBottomSelectDate.showDialog();
    }

    /**
     * hour and minute must be decimal strings; "08" parses as 8. The UTC result is split at its
     * first colon, e.g. "23:05" gives fixHour "23" and fixMinute "05". time keeps the picked local
     * time only for the log in UpdateRebootCallback, and showLoading2 here is closed by
     * dismissLoading in both callback paths.
     */
    final void updateRebootPlan(String hour, String minute, boolean isOpen){
        showLoading2();
        String time = hour + ":" + minute;
        String utcTimeStr = TimeFormatter.toUtcTime(Integer.parseInt(hour), Integer.parseInt(minute));//此时时间为UTC时间
        int pos = utcTimeStr.indexOf(":");//获取:号位置
        String fixHour = utcTimeStr.substring(0, pos);//截取:之前为hour;
        String fixMinute = utcTimeStr.substring(pos + 1);

        LogUtil.debug(TAG + "updatRebootPlan : "  + " , fixHour : " + fixHour + " , fixMinute : " + fixMinute + " , utcString : "+ utcTimeStr);

        ApiClient.setPlan(fixHour, fixMinute, "reboot_plan", new UpdateRebootCallback(this, isOpen,time));
    }

    private void setRebootEnabled(int status) {
        // -1 shows progressBar on the main thread before the request goes out.
        handler.sendEmptyMessage(-1);
        ApiClient.setRebootSwitch(status, new SetRebootCallback(this, status));
    }

    final void loadRebootPlan(){
        handler.sendEmptyMessage(-1);
        ApiClient.queryPlanStatus(new LoadRebootCallback(this));
    }

    /**
     * Runs on the main thread through the handler and also hides progressBar. Status 1 checks the
     * switch and shows the settings row; any other value unchecks it and hides the row. An empty
     * reboot time shows the please-set prompt, otherwise the stored time through toLocalTime.
     */
    final void refreshViews(){
        handler.post(() -> {
            progressBar.setVisibility(View.GONE);
            settingLayout.setVisibility(planStatus.getRebootStatus() == 1 ? View.VISIBLE : View.GONE);
            rebootSwitch.setChecked(planStatus.getRebootStatus() == 1 ? true : false);
            String time = planStatus.getRebootTime().isEmpty() ? getString(R.string.please_set_the_time) : TimeFormatter.toLocalTime(planStatus.getRebootTime());
            rebootTimeText.setText(time);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reboot_time:
                showTimePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_plan);
        initViews();
        loadRebootPlan();
    }

    /** -1: a request goes out and the progress bar shows; any other what is a failed request's code. */
    static final class RebootMessageCallback implements Handler.Callback {
        private final RebootPlanActivity screen;

        RebootMessageCallback(RebootPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Error codes share the what field with -1, so a code of -1 would be shown as a
            // running request instead of a toast.
            screen.progressBar.setVisibility(msg.what == -1 ? View.VISIBLE : View.GONE);
            if (msg.what != -1) {
                Toast.makeText(screen, ApiCallback.describe(screen, msg.what), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    static final class LoadRebootCallback extends ApiCallback {
        private final RebootPlanActivity screen;

        LoadRebootCallback(RebootPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            // refreshViews is posted to the handler, so it reads planStatus after this assignment.
            screen.planStatus = PlanStatusBean.analysisRebootPlanStatus(getResponse());
            screen.refreshViews();
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** The switch's new status; a refused one shows the plan as it was. */
    static final class SetRebootCallback extends ApiCallback {
        private final RebootPlanActivity screen;
        private final int status;

        SetRebootCallback(RebootPlanActivity screen, int status) {
            this.screen = screen;
            this.status = status;
        }

        @Override
        protected void onSuccess() {
            // The local copy changes only after the box accepts the new status.
            screen.planStatus.setRebootStatus(status);
            screen.refreshViews();
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
            // The tap already flipped the switch; redrawing from the unchanged planStatus flips it
            // back and hides the bar.
            screen.refreshViews();
        }
    }

    /** A saved reboot time: the plan is turned on when asked (isOpen), else loaded again to show it. */
    static final class UpdateRebootCallback extends ApiCallback {
        private final RebootPlanActivity screen;
        private final boolean isOpen;
        private final String time;

        UpdateRebootCallback(RebootPlanActivity screen, boolean isOpen, String time) {
            this.screen = screen;
            this.isOpen = isOpen;
            this.time = time;
        }

        @Override
        protected void onSuccess() {
            LogUtil.debug(screen.TAG + "saved " + time);
            screen.dismissLoading();
            // The -1 message in setRebootEnabled brings the progress bar back after
            // dismissLoading.
            if (isOpen) {
                screen.setRebootEnabled(1);
            } else {
                screen.loadRebootPlan();
            }
        }

        @Override
        protected void onError(int errCode) {
            screen.dismissLoading();
            screen.handler.sendEmptyMessage(errCode);
        }
    }
}
