/*
 * Lists the devices held by DeviceManager and opens the detail screen for a tapped one. The
 * adapter starts from getDevices() in onCreate. Pull-to-refresh asks DeviceManager to refresh, and
 * each onDevicesChanged callback ends the refresh animation and replaces the adapter data. The
 * listener is held only between onResume and onPause, so updates are received only while the
 * screen is in the foreground.
 */
package com.rallerex.storage.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.DeviceAdapter;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.util.DeviceManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class MeDevicesManagementActivity extends BaseActivity implements DeviceManager.DeviceListListener {
    private RecyclerView deviceList;
    private SmartRefreshLayout refreshLayout;
    private DeviceAdapter adapter;

    private void initViews() {
        deviceList = findViewById(R.id.rv_device);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        List<DeviceInfo> devices = DeviceManager.getInstance().getDevices();
        adapter = new DeviceAdapter(devices);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        deviceList.setLayoutManager(linearLayoutManager);
        deviceList.setAdapter(adapter);
        deviceList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Reads from the adapter's current data at the tapped position, so the device comes
            // from the latest list set by onDevicesChanged.
            @Override public void onItemClick(BaseQuickAdapter baseAdapter, View view, int i) {
                DeviceInfo device = (DeviceInfo) baseAdapter.getData().get(i);
                Intent intent = MeDevicesDetailActivity.createIntent(MeDevicesManagementActivity.this, device);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout layout) {
                // The refresh spinner keeps running until DeviceManager calls onDevicesChanged,
                // which finishes it.
                DeviceManager.getInstance().refreshNow();
            }
        });
        // Only pull-down refresh is used; load-more paging is turned off.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onDevicesChanged(List<DeviceInfo> devices) {
        // Runs for every list change delivered while registered, not only those started by a
        // pull-to-refresh.
        refreshLayout.finishRefresh(true);
        adapter.setNewData(devices);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_devices_management);
        initViews();
    }

    @Override protected void onPause() {
        super.onPause();
        DeviceManager.getInstance().removeListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Because the listener is removed in onPause, list changes are missed while another
        // screen, such as the detail screen, is on top; the first update after returning replaces
        // the whole list.
        DeviceManager.getInstance().addListener(this);
    }
}
