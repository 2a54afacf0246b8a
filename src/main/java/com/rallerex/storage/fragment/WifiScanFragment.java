/*
 * Lists the Wi-Fi networks a device reports and starts the bridge-mode setup for the one the user
 * picks. ScanHandler runs the loop: onResume queues the first scan, each scan queues the next one
 * 10 seconds later, and onPause clears the queue. Each response is parsed in one of two JSON
 * shapes, sorted by signal quality, filtered, and copied into the list the adapter shares.
 * fromSetup and currentSsid are read when results arrive and on each click, so setting them
 * changes later scans and clicks.
 */
package com.rallerex.storage.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.HotspotAdapter;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeEstablishActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeInputPwdActivity;
import com.rallerex.storage.bean.ListWiFiInfo;
import com.rallerex.storage.bean.ResultsBean;
import com.rallerex.storage.bean.ScanWiFiInfo;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WifiScanFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private HotspotAdapter adapter;
    /**
     * The adapter holds this same list object, so updates clear and refill it in place instead of
     * replacing it.
     */
    private List<ResultsBean> wifiList = new ArrayList<>();

    private ScanHandler handler;

    /**
     * Chooses the next screen for an open network: true goes straight to establishing the bridge,
     * false asks for confirmation first. It is also passed on to the next activity.
     */
    private boolean fromSetup = true;
    /**
     * SSID to hide from the results, such as the network already in use.
     */
    private String currentSsid = "";

    public WifiScanFragment() {
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress);
        recyclerView = view.findViewById(R.id.rv_wifi);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new HotspotAdapter(wifiList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Encrypted networks always go to the password screen. Open networks go straight
                // to the establish screen in setup mode; otherwise a dialog confirms first,
                // because the app briefly loses its link to the device.
                ResultsBean wifiBean = wifiList.get(position);
                Intent intent;

                if (wifiBean.getEncryption().isEnabled()) {
                    intent = BridgeModeInputPwdActivity.createIntent(getActivity(), wifiBean, null, fromSetup);
                } else {
                    if (fromSetup) {
                        intent = BridgeModeEstablishActivity.createIntent(getActivity(), wifiBean, null, null, fromSetup);
                    } else {
                        String title = "确定接入 " + wifiBean.getSsid() + " 吗？";
                        new AlertDialog.Builder(getActivity())
                                .setMessage("APP 将短暂与贝壳宝断开连接。")
                                .setTitle(title)
                                .setPositiveButton(
                                        R.string.global_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = BridgeModeEstablishActivity.createIntent(getActivity(), wifiBean, null, null, fromSetup);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton(R.string.global_cancel, null)
                                .show();

                        // Returns here so the shared startActivity below is not reached; the
                        // activity starts only from the dialog's confirm button.
                        return;
                    }
                }
                startActivity(intent);
            }
        });
    }

    public static WifiScanFragment newInstance() {
        Bundle args = new Bundle();

        WifiScanFragment fragment = new WifiScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void scanWifi() {
        BoxApi.scanWifi(new DeviceSocketClient.StatusListener() {
            @Override
            public void onReceived(String response) {
                try {
                    List<ResultsBean> wifiBeans;
                    Gson gson = new Gson();
                    // Tries the nested result shape first. A parse error, or a missing inner
                    // object that throws, falls back to the flat list shape.
                    try {
                        ScanWiFiInfo wifiInfo = gson.fromJson(response, ScanWiFiInfo.class);
                        wifiBeans = wifiInfo.getResult().getResults();
                    } catch (Exception e) {
                        ListWiFiInfo wifiInfo = gson.fromJson(response, ListWiFiInfo.class);
                        wifiBeans = wifiInfo.getList();
                    }

                    // Highest quality comes first. For example, qualities 40 and 70 compare as 70
                    // - 40 > 0 for the pair (40, 70), so 70 is placed ahead of 40.
                    Collections.sort(wifiBeans, new Comparator<ResultsBean>() {
                        @Override
                        public int compare(ResultsBean b1, ResultsBean b2) {
                            return b2.getQuality() - b1.getQuality();
                        }
                    });

                    Iterator<ResultsBean> iterator = wifiBeans.iterator();
                    LogUtil.verbose("Alex=== 搜索WiFi wifiBeans:" + wifiBeans.size());
                    // Removes entries through the iterator, which allows removal during iteration.
                    // Dropped are names that are blank after trimming and the name equal to
                    // currentSsid.
                    while (iterator.hasNext()) {
                        ResultsBean wifiBean = iterator.next();
                        String name = wifiBean.getSsid();
                        if (TextUtils.isEmpty(name.trim()) || name.equals(currentSsid)) {
                            iterator.remove();
                        }
                    }

                    final List<ResultsBean> results = wifiBeans;

                    // Skipped once the fragment has left its activity, because a scan can still
                    // answer after onPause.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wifiList.clear();
                                wifiList.addAll(results);
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtil.verbose("Alex=== 搜索WiFi exception" + e.toString());
                }
            }

            @Override
            public void onFailed(String response) {
                LogUtil.verbose("搜索WiFi异常\n" + response);
            }
        });
    }

    public void setFromSetup(boolean fromSetup) {
        this.fromSetup = fromSetup;
    }

    public void setCurrentSsid(String currentSsid) {
        this.currentSsid = currentSsid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, on the main thread, so it runs on the main looper, and scans start
        // from there.
        handler = new ScanHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_wifi, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the queued next scan; a scan already sent can still deliver its result.
        handler.stopScanning();
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.startScanning();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    // Rescans every 10 seconds while the fragment is resumed
    class ScanHandler extends Handler {
        /**
         * Clears only pending messages with what code 0, the single code this loop uses.
         */
        void stopScanning() {
            if (hasMessages(0)) removeMessages(0);
        }

        /**
         * The check stops a second resume from starting a second parallel loop.
         */
        void startScanning() {
            if (!hasMessages(0)) sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // Queues the next run after every scan, whatever its result, so the loop continues
            // until stopScanning removes the message.
            scanWifi();
            sendEmptyMessageDelayed(0, 10000);
        }
    }
}
