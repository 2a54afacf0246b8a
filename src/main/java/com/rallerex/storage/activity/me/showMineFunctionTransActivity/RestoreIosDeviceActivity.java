/*
 * Lists restore backups fetched from the server in a pull-to-refresh list. Each refresh sends a
 * GET and parses the JSON into RestoreInfo, then replaces the shared backup list on the UI thread.
 * Tapping an item starts the prepare screen for that backup. A RESULT_OK returned from it finishes
 * this screen too.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.BackupDeviceAdapter;
import com.rallerex.storage.bean.RestoreInfo;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DensityUtil;
import com.rallerex.storage.util.HttpUtil;
import com.google.gson.GsonBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RestoreIosDeviceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BackupDeviceAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * The adapter and the click handler share this list object. It is mutated in place and never
     * reassigned after the adapter is built.
     */
    private List<RestoreInfo.BackupsBean> backupList;

    private void initViews() {
        recyclerView = findViewById(R.id.rv_restore);
        refreshLayout = findViewById(R.id.smartRefreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadBackups();
            }
        });
        // autoRefresh fires the refresh listener, so the first loadBackups call starts here
        // without any user pull.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);

        backupList = new ArrayList<>();
        adapter = new BackupDeviceAdapter(backupList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 1 dp gap below every item as a divider.
                outRect.bottom = DensityUtil.dp2px(RestoreIosDeviceActivity.this, 1.0F);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes backupList directly, which matches the adapter because both
                // use the same list.
                Intent intent = RestoreDevicePrepareActivity.newIntent(RestoreIosDeviceActivity.this, backupList.get(position));
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0);
            }
        });
    }

    private void loadBackups() {
        Request request = new Request.Builder()
                .url(ApiUrls.getBackupInfosUrl())
                .build();

        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the refresh ends as failed and the current list stays as it
                // was.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as a string and parsed with Gson.
                String body = response.body().string();

                final RestoreInfo base = new GsonBuilder().create()
                        .fromJson(body, RestoreInfo.class);

                // An error_code of 0 marks success; any other value toasts the server message and
                // ends the refresh as failed.
                if (base.getError_code() == 0) {
                    refreshLayout.finishRefresh(true);

                    // Cleared on each successful load, so a refresh replaces entries instead of
                    // appending them. Null or empty backups leave the list empty.
                    // The list update and adapter notification must happen on the UI thread, and
                    // runOnUiThread posts them there from the network callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backupList.clear();
                            if (base.getBackups() != null && base.getBackups().size() > 0) {
                                backupList.addAll(base.getBackups());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    showToastMessage(base.getMsg());
                    refreshLayout.finishRefresh(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The prepare screen returns RESULT_OK only after the server accepts the restore.
        // Finishing here leaves the progress screen on top.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_ios_device);

        initViews();
    }
}
