/*
 * Finds boxes on the local network, either by SSDP discovery or by querying an IP the user types,
 * and opens the local login screen for a chosen box. Discovery results come back through
 * scanListener and the list's item click listener. A typed IP goes through requestDeviceInfo,
 * whose OkHttp callback reports to a DeviceCallback. setProgressVisible switches the screen
 * between the searching state and the result list. bindViews must run before any search, since
 * every path uses the dialog and views it sets.
 */
package com.rallerex.storage.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.DeviceListAdapter;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.view.LoadingDialog;
import com.rallerex.storage.view.MyFixHeightListView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LocalSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared with LocalLoginBaseActivity, which reads the serial and IP under these
     * names.
     */
    public static String EXTRA_SERIAL = "deviceSerial";
    public static String EXTRA_IP = "deviceIP";
    private RelativeLayout backLayout;

    MyFixHeightListView deviceList;
    DeviceListAdapter deviceAdapter;
    private TextView textView;
    private LinearLayout progressLayout;
    private ImageButton inputButton;
    private EditText ipEdit;
    private RelativeLayout deviceInfoLayout;
    private TextView refreshView;
    private TextView statusView;

    HashMap<String, List<String>> deviceMap;
    LoadingDialog loadingDialog;
    String TAG = "LocalSearchActivity_xx:";
    Handler handler = new Handler();

    /**
     * Only an empty field is rejected; the text is passed on as typed, with no trimming or format
     * check.
     */
    private void checkIpAndSearch(){
        String ip = ipEdit.getText().toString();
        if (!ip.isEmpty()) {
            requestDeviceInfo(ip, new DeviceSearchCallback(this, ip));
        } else {
            Toast.makeText(this, R.string.please_ip_address, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries the box's info endpoint on the given IP and the SSDP box port, with 10-second
     * connect, read and write timeouts, and builds a new client for each request. The loading
     * dialog is shown before the call is queued, and nothing in this method dismisses it.
     */
    void requestDeviceInfo(String ip, DeviceCallback deviceCallback) {
        loadingDialog.show();
        String url = "http://" + ip + ":" + SsdpBoxManager.getBoxPort() + "/info?dev_token=test";
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(10, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(10, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = okHttpBuilder.build();
        okHttpClient.newCall(request).enqueue(new DeviceInfoCallback(this, deviceCallback));
    }

    private void bindViews(){
        loadingDialog = DialogFactory.createCustomDialog(this);
        textView = findViewById(R.id.tv_text);
        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        deviceList = findViewById(R.id.lv_item);
        deviceInfoLayout = findViewById(R.id.ll_device_info);
        progressLayout = findViewById(R.id.ll_progress);
        // statusView and textView both refer to the same tv_text view.
        statusView = findViewById(R.id.tv_text);
        refreshView = findViewById(R.id.tv_refresh);
        refreshView.setOnClickListener(this);
        inputButton = findViewById(R.id.ib_in);
        ipEdit = findViewById(R.id.et_manual);

        inputButton.setOnClickListener(this);
    }

    final void setupListClick() {
        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
    }

    /**
     * true shows the spinner and the searching text and hides the device info and the refresh
     * link. false does the reverse and shows the select prompt.
     */
    final void setProgressVisible(boolean visible) {
        int progressVisibility;
        int infoVisibility;
        int resIdStatus;
        int refreshVisibility;

        if (visible) {
            progressVisibility = View.VISIBLE;
            infoVisibility = View.GONE;
            resIdStatus = R.string.find_local_area_network;
            refreshVisibility = View.GONE;
        } else {
            progressVisibility = View.GONE;
            infoVisibility = View.VISIBLE;
            resIdStatus = R.string.select_local_area_network;
            refreshVisibility = View.VISIBLE;
        }

        progressLayout.setVisibility(progressVisibility);
        deviceInfoLayout.setVisibility(infoVisibility);
        statusView.setText(resIdStatus);
        refreshView.setVisibility(refreshVisibility);
    }

    /**
     * Clears the results of a previous scan so a refresh does not mix old and new entries; on the
     * first scan the adapter may not exist yet.
     */
    private void startScan() {
        if (deviceAdapter != null) {
            deviceAdapter.clearItems();
        }

        // Results arrive later through scanListener; the progress state is switched on right after
        // the search starts.
        SsdpBoxManager.getInstance().searchSsdpDevices(this, scanListener);
        setProgressVisible(true);
    }

    void openLocalLogin(String serial, String ip) {
        Intent intent = new Intent(this, LocalLoginBaseActivity.class);
        intent.putExtra(EXTRA_SERIAL, serial);
        intent.putExtra(EXTRA_IP,ip);
        startActivity(intent);
    }


    /**
     * Created when the activity is constructed and reused for every scan, including refreshes.
     */
    private SsdpBoxManager.SsdpCallback scanListener = new ScanResultListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_local);
        bindViews();
        startScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK coming back from a child screen closes this search screen too.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ib_in:
                checkIpAndSearch();
                break;

            case R.id.tv_refresh:
                startScan();
                break;

            case R.id.rl_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume, so the mode is set again after returning from another screen.
        DeviceUtil.setPageMode(this, 2);
    }

    /**
     * Result of a typed-IP lookup: onSuccess gets the box serial, onError gets a message to show.
     */
    public interface DeviceCallback {
        void onSuccess(String serial);

        void onError(String message);
    }
}
