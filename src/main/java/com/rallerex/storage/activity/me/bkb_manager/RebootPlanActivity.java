package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import picker.dialog.bottom.date.BottomSelectDateDialog;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.PlanStatusBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.TimeFormatter;

/**
 * Scheduled reboot screen. The switch turns the plan on or off, and the time row picks the daily
 * reboot time.
 */
public class RebootPlanActivity extends BaseActivity implements View.OnClickListener {
    String TAG= "RebootPlanActivity : ";
    SwitchCompat rebootSwitch;
    LinearLayout settingLayout;
    TextView rebootTimeText;
    ProgressBar progressBar;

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
            // isPressed drops changes made by setChecked in refreshViews and below, so only user
            // taps send requests.
            if (buttonView.isPressed()) {
                // Needs planStatus to be loaded. With no time set, any tap shows a prompt and
                // leaves the switch off.
                if (planStatus.getRebootTime().isEmpty()){
                    showToast(R.string.please_set_the_time);
                    rebootSwitch.setChecked(false);
                } else {
                    setRebootEnabled(isChecked ? 1 : 0);
                }
            }
        });
    }

    private void showTimePicker(){
        BottomSelectDateDialog cBottomSelectDate = new BottomSelectDateDialog(this);
        cBottomSelectDate.setShowDate(false);
        cBottomSelectDate.setSeparators(":","");
        // A picked time is saved with isOpen false.
        cBottomSelectDate.setOnSelectListener((hour, minute) ->
                updateRebootPlan(hour, minute, false));
        cBottomSelectDate.showDialog();
    }

    final void updateRebootPlan(String hour, String minute, boolean isOpen){
        showLoading();
        // time keeps the picked local value; the server gets the UTC parts.
        String time = hour + ":" + minute;
        String utcTimeStr = TimeFormatter.toUtcTime(Integer.parseInt(hour), Integer.parseInt(minute));//此时时间为UTC时间
        // The split is at the first colon, e.g. "00:30" gives hour "00" and minute "30".
        int pos = utcTimeStr.indexOf(":");//获取:号位置
        String fixHour = utcTimeStr.substring(0, pos);//截取:之前为hour;
        String fixMinute = utcTimeStr.substring(pos + 1);

        LogUtil.debug(TAG + "updatRebootPlan : "  + " , fixHour : " + fixHour + " , fixMinute : " + fixMinute + " , utcString : "+ utcTimeStr);

        ApiClient.setPlan(fixHour, fixMinute, "reboot_plan", new UpdateRebootCallback(this, isOpen,time));
    }

    private void setRebootEnabled(int status) {
        // Message -1 goes to RebootMessageCallback before every request here and in
        // loadRebootPlan.
        handler.sendEmptyMessage(-1);
        ApiClient.setRebootSwitch(status, new SetRebootCallback(this, status));
    }

    final void loadRebootPlan(){
        handler.sendEmptyMessage(-1);
        ApiClient.queryPlanStatus(new LoadRebootCallback(this));
    }

    final void refreshViews(){
        handler.post(() -> {
            progressBar.setVisibility(View.GONE);
            // Only status 1 counts as on; any other value hides the time setting and unchecks the
            // switch.
            settingLayout.setVisibility(planStatus.getRebootStatus() == 1 ? View.VISIBLE : View.GONE);
            rebootSwitch.setChecked(planStatus.getRebootStatus() == 1 ? true : false);
            // The stored time is converted to local time for display; an empty time shows the
            // set-time prompt.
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
        // Runs after initViews because the refresh touches the views.
        loadRebootPlan();
    }
}
