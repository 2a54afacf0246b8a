package com.rallerex.storage.activity.me.bkb_manager;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import b.a.a.a.c_2;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.PlanStatusBean;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.IpUtils;

public class MeBkbShutdownPlanActivity extends BaseActivity implements View.OnClickListener {


    ProgressBar planProgress;
    SwitchCompat planSwitch;
    TextView shutdownTimeText;
    String TAG = " MeBkbShutdownPlanActivity : ";
    PlanStatusBean planStatus;
    private RelativeLayout shutdownTimeLayout;
    LinearLayout shutdownTimeContainer;
    Handler handler = new Handler(new ShutdownHandlerCallback(this));



    final void savePlan(boolean enabled, String hour, String minute) {
        this.loadingDialog();
        String hours = IpUtils.formatTimePart(hour);
        String mins = IpUtils.formatTimePart(minute);
        // The request sends the formatted parts, while the string passed to PlanSaveCallback joins
        // hour and minute as given.
        String time = hour+":"+minute;
        ApiClient.setShutdownTime(hours, mins, new PlanSaveCallback(this, enabled, time));
    }

    final void applyPlanState(int enable) {
        // Message -1 goes to ShutdownHandlerCallback before the request is sent; loadPlan does the
        // same.
        this.handler.sendEmptyMessage(-1);
        ApiClient.setShutdownPlanState(enable, new PlanStateCallback(this, enable));
    }

    private void loadPlan() {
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
        this.shutdownTimeContainer = (LinearLayout)this.findViewById(R.id.ll_shutdown_time);
        this.shutdownTimeLayout = (RelativeLayout)this.findViewById(R.id.rl_shutdown_time);
        this.shutdownTimeLayout.setOnClickListener(this);
        this.planProgress = (ProgressBar)this.findViewById(R.id.pb_shutdown_plan);
        this.planSwitch = (SwitchCompat)this.findViewById(R.id.sw_shutdown_plan);
        this.shutdownTimeText = (TextView)this.findViewById(R.id.tv_select_shutdown_time);
        this.planSwitch.setOnCheckedChangeListener(new PlanSwitchListener(this));
    }

    private void showTimePicker() {
        c_2 mPicker = new c_2(this);
        mPicker.a(false);
        mPicker.a(":", "");
        mPicker.a((new TimeSelectCallback(this)));
        mPicker.d();
        mPicker.a((new TimeCancelCallback(this)));
    }

    /**
     * The Handler was built during construction with the constructing thread's looper. planStatus
     * is read when the post runs and must be non-null by then.
     */
    final void refreshShutdownTime() {
        this.handler.post(() -> {
            this.shutdownTimeText.setText(this.planStatus.getShutdownTime());
        });
    }



    /**
     * Confirm and cancel are handled by TurnOffConfirmListener and TurnOffCancelListener.
     */
    private void showTurnOffConfirm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.a(this.getResources().getString(R.string.bakpal_turn_off_please_confirm));
        builder.b(R.string.confirm, (new TurnOffConfirmListener(this)));
        builder.a(R.string.global_cancel, (new TurnOffCancelListener(this)));
        builder.c();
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
        // The plan loads only in onCreate, so returning to this screen does not refresh it.
        this.loadPlan();
    }

}
