/*
 * Shows and edits the box's sleep plan: one switch for the plan and two rows that pick the sleep
 * time and the wake time. onCreate sets isVersionC, then loads the plan into planStatus, and
 * refreshViews draws all views from it. isVersionC picks how picked times are sent and how stored
 * times are shown: converted to UTC and back, or sent through IpUtils.formatTimeField and shown as
 * stored. Each saved time reloads the whole plan; handler takes -1 to show progressBar and any
 * other what as an error code to toast.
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
import com.rallerex.storage.util.IpUtils;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.TimeFormatter;

public class SleepPlanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate before any request, so every send and redraw uses the same choice.
     */
    private boolean isVersionC;
    SwitchCompat sleepSwitch;
    ProgressBar progressBar;
    LinearLayout settingLayout;
    TextView sleepTimeText, wakeTimeText;
    String TAG = " SleepPlanActivity : ";
    /**
     * Null until the first load succeeds; SetSleepCallback checks it, refreshViews does not.
     */
    PlanStatusBean planStatus;
    Handler handler = new Handler(new SleepMessageCallback(this));

    private void initData() {
        loadSleepPlan();
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        sleepSwitch = findViewById(R.id.sw_sleep_plan);
        progressBar = findViewById(R.id.pb_sleep_plan);
        settingLayout = findViewById(R.id.ll_setting_sleep_plan);
        sleepTimeText = findViewById(R.id.tv_select_sleep_time);
        wakeTimeText = findViewById(R.id.tv_select_awaken_time);
        findViewById(R.id.rl_sleep_time).setOnClickListener(this);
        findViewById(R.id.rl_awaken_time).setOnClickListener(this);
        // A tap sends the new status at once, 1 for checked and 0 for unchecked, with no check
        // that a time is set; isPressed keeps refreshViews' setChecked from sending a request.
        sleepSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            setSleepEnabled(isChecked ? 1 : 0);
        });
    }

    private void showTimePicker(SleepWakeType type){
        BottomSelectDateDialog cBottomSelectDate = new BottomSelectDateDialog(this);
        cBottomSelectDate.setShowDate(false);
        cBottomSelectDate.setSeparators(":","");
        cBottomSelectDate.setOnSelectListener(new TimePickedCallback(this, type));
        cBottomSelectDate.showDialog();
    }

    /**
     * showLoading2 is closed by dismissLoading in both paths of UpdateSleepCallback. With
     * isVersionC, the picked local time goes through toUtcTime and is split at its first colon,
     * e.g. "06:30" gives "06" and "30"; hour and minute must then be decimal strings. time is the
     * picked local time, kept only for the log.
     */
    private void updateSleepPlan(String hour, String minute){
        String fixHour;
        String fixMinute;
        showLoading2();
        if (isVersionC){
            String utcTimeStr = TimeFormatter.toUtcTime(Integer.parseInt(hour), Integer.parseInt(minute));//此时时间为UTC时间
            int pos = utcTimeStr.indexOf(":");//获取:号位置
            fixHour = utcTimeStr.substring(0, pos);//截取:之前为hour;
            fixMinute = utcTimeStr.substring(pos + 1);
            LogUtil.debug(TAG + " fixHour : " + fixHour + " , fixMinute : " + fixMinute + " , utcString : "+ utcTimeStr);
        }else{
            // Without isVersionC, the picked strings are not converted to UTC; each passes through
            // formatTimeField on its own.
            fixHour = IpUtils.formatTimeField(hour);
            fixMinute = IpUtils.formatTimeField(minute);
        }
        LogUtil.debug(TAG + "updatSleepPlan isVersionC : " + isVersionC + " , fixHour : " + fixHour + " , fixMinute : " + fixMinute);
        String time = hour + ":" + minute;
        ApiClient.setPlan(fixHour, fixMinute, "sleep_plan", new UpdateSleepCallback(this, time));
    }

    /**
     * Same steps as updateSleepPlan, but the result is sent with setWakePlan rather than setPlan
     * with "sleep_plan".
     */
    final void updateWakePlan(String hour, String minute){
        String fixHour;
        String fixMinute;
        showLoading2();
        if (isVersionC){
            String utcTimeStr = TimeFormatter.toUtcTime(Integer.parseInt(hour), Integer.parseInt(minute));//此时时间为UTC时间
            int pos = utcTimeStr.indexOf(":");//获取:号位置
            fixHour = utcTimeStr.substring(0, pos);//截取:之前为hour;
            fixMinute = utcTimeStr.substring(pos + 1);
            LogUtil.debug(TAG + " fixHour : " + fixHour + " , fixMinute : " + fixMinute + " , utcString : "+ utcTimeStr);
        }else{
            fixHour = IpUtils.formatTimeField(hour);
            fixMinute = IpUtils.formatTimeField(minute);
        }
        LogUtil.debug(TAG + "updateWakePlan isVersionC : " + isVersionC + " , fixHour : " + fixHour + " , fixMinute : " + fixMinute);
        String time = hour + ":" + minute;
        ApiClient.setWakePlan(fixHour,fixMinute,new UpdateWakeCallback(this, time));
    }

    /**
     * -1 shows progressBar first; SetSleepCallback applies status to planStatus only on success.
     */
    private void setSleepEnabled(int status){
        handler.sendEmptyMessage(-1);
        ApiClient.setSleepSwitch(status, new SetSleepCallback(this, status));
    }
    /**
     * Used at start and after each saved time, so the views show what the box reports after a time
     * change.
     */
    private void loadSleepPlan(){
        handler.sendEmptyMessage(-1);
        ApiClient.queryPlanStatus(new LoadSleepCallback(this));
    }

    /**
     * Status 1 checks the switch and shows both time rows; any other value hides them. With
     * isVersionC an empty time shows the please-set prompt, otherwise the stored time through
     * toLocalTime; without it the stored text is shown as it is, so an empty time shows empty.
     */
    final void refreshViews(){
        handler.post(() -> {
            settingLayout.setVisibility(planStatus.getStatus() == 1 ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(View.GONE);
            sleepSwitch.setChecked(planStatus.getStatus() == 1 ? true : false);
            if (isVersionC){
                sleepTimeText.setText(planStatus.getSleepTime().isEmpty() ? getString(R.string.please_set_the_time) : TimeFormatter.toLocalTime(planStatus.getSleepTime()));
                wakeTimeText.setText(planStatus.getWakeTime().isEmpty() ? getString(R.string.please_set_the_time) : TimeFormatter.toLocalTime(planStatus.getWakeTime()));
            }else{
                sleepTimeText.setText(planStatus.getSleepTime());
                wakeTimeText.setText(planStatus.getWakeTime());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sleep_time:
                showTimePicker(SleepWakeType.SLEEP);
                break;
            case R.id.rl_awaken_time:
                showTimePicker(SleepWakeType.WAKE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_plan);
        isVersionC = IpUtils.checkVersion("", "C");
        initViews();
        initData();
    }

    /**
     * Which of the two rows opened the picker; TimePickedCallback uses it to choose the sleep or
     * the wake save.
     */
    public enum SleepWakeType {
        SLEEP,
        WAKE
    }

    /** -1: a request goes out and the progress bar shows; any other what is a failed request's code. */
    static final class SleepMessageCallback implements Handler.Callback {
        private final SleepPlanActivity screen;

        SleepMessageCallback(SleepPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        public boolean handleMessage(Message msg) {
            screen.progressBar.setVisibility(msg.what == -1 ? View.VISIBLE : View.GONE);
            // A code of -1 would be read as a request starting and show no toast.
            if (msg.what != -1) {
                Toast.makeText(screen, ApiCallback.describe(screen, msg.what), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    /** A time picked in the picker goes to the sleep or the wake plan. */
    static final class TimePickedCallback implements BottomSelectDateDialog.OnSelectListener {
        private final SleepPlanActivity screen;
        private final SleepWakeType type;

        TimePickedCallback(SleepPlanActivity screen, SleepWakeType type) {
            this.screen = screen;
            this.type = type;
        }

        @Override
        public void onSelect(String hour, String minute) {
            if (type == SleepWakeType.SLEEP) {
                screen.updateSleepPlan(hour, minute);
            } else {
                screen.updateWakePlan(hour, minute);
            }
        }
    }

    static final class LoadSleepCallback extends ApiCallback {
        private final SleepPlanActivity screen;

        LoadSleepCallback(SleepPlanActivity screen) {
            this.screen = screen;
        }

        @Override
        protected void onSuccess() {
            screen.planStatus = PlanStatusBean.analysisSleepPlanStatus(getResponse());
            screen.refreshViews();
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    /** The switch's new status; a refused one shows the plan as it was. */
    static final class SetSleepCallback extends ApiCallback {
        private final SleepPlanActivity screen;
        private final int status;

        SetSleepCallback(SleepPlanActivity screen, int status) {
            this.screen = screen;
            this.status = status;
        }

        @Override
        protected void onSuccess() {
            // A tap before the first load leaves nothing to update, so the whole plan is loaded
            // instead.
            if (screen.planStatus == null) {
                screen.loadSleepPlan();
                return;
            }
            screen.planStatus.setStatus(status);
            screen.refreshViews();
        }

        @Override
        protected void onError(int errCode) {
            screen.handler.sendEmptyMessage(errCode);
            // Skipped while nothing is loaded; otherwise redrawing from the unchanged planStatus
            // puts the tapped switch back.
            if (screen.planStatus != null) {
                screen.refreshViews();
            }
        }
    }

    /** A saved sleep time: the plan is loaded again, which shows it. */
    static final class UpdateSleepCallback extends ApiCallback {
        final SleepPlanActivity screen;
        final String time;

        UpdateSleepCallback(SleepPlanActivity screen, String time) {
            this.screen = screen;
            this.time = time;
        }

        @Override
        protected void onSuccess() {
            LogUtil.debug(screen.TAG + "saved " + time);
            // dismissLoading closes showLoading2's loading; the reload then shows progressBar
            // until the new plan arrives.
            screen.dismissLoading();
            screen.loadSleepPlan();
        }

        @Override
        protected void onError(int errCode) {
            screen.dismissLoading();
            screen.handler.sendEmptyMessage(errCode);
        }
    }

    static final class UpdateWakeCallback extends ApiCallback {
        /**
         * Wake saves reuse the sleep save's steps: dismiss the loading, then reload or toast the
         * error. The delegate's onSuccess reads only screen and time, not a response, so calling
         * it directly works.
         */
        private final UpdateSleepCallback saved;

        UpdateWakeCallback(SleepPlanActivity screen, String time) {
            saved = new UpdateSleepCallback(screen, time);
        }

        @Override
        protected void onSuccess() {
            saved.onSuccess();
        }

        @Override
        protected void onError(int errCode) {
            saved.onError(errCode);
        }
    }
}
