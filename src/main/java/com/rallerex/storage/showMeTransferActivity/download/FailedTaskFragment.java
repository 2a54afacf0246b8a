/*
 * Lists download tasks through TransferAdapter in a RecyclerView, with an empty-view label tied to
 * OkDownload's task map. onCreateView runs initViews before initAdapter, so recyclerView and
 * loadingDialog exist when the adapter is attached and its dismiss listener is set. clearAll shows
 * the loading dialog, asks the adapter to clear downloads and then refreshes the empty view, and
 * onDestroy unregisters the adapter's listeners.
 */
package com.rallerex.storage.showMeTransferActivity.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.TransferAdapter;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.view.LoadingDialog;

import java.util.Collection;

/**
 * List of failed tasks sharing the metransfer_download layout. The loading dialog that clearAll
 * shows is dismissed by the adapter listener.
 */
public class FailedTaskFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private boolean busy = false;
    private TransferAdapter adapter;
    private TextView emptyView;
    private LoadingDialog loadingDialog;
    private View rootView;

    private void initViews(View rootView) {
        emptyView = (TextView) findView(rootView, R.id.no_mission);
        loadingDialog = DialogFactory.createCustomDialog(getContext());
        recyclerView = (RecyclerView) findView(rootView, R.id.rv_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * The empty view is visible only when the values of OkDownload.getInstance().getTaskMap() are empty. This runs
     * on every resume and after clearAll.
     */
    private void updateEmptyView() {
        Collection<?> downloadTasks = com.lzy.okserver.OkDownload.getInstance()
                .getTaskMap().values();
        emptyView.setVisibility(downloadTasks.isEmpty() ? View.VISIBLE : View.GONE);
    }


    private void initAdapter() {
        adapter = new TransferAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(() -> loadingDialog.dismiss());
    }


    public void clearAll() {
        loadingDialog.show();
        if (adapter != null) {
            adapter.clearDownloads();
        }
        // The label is set from OkDownload's map as it stands right after clearDownloads returns.
        updateEmptyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.metransfer_download, container, false);
        initViews(rootView);
        initAdapter();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is set only in initAdapter, called from onCreateView, so a fragment destroyed
        // without a view has no adapter to unregister.
        if (adapter != null) {
            adapter.unregisterListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume recomputes the label, so changes to the task map made while the fragment was
        // paused show up when it returns.
        updateEmptyView();
    }
}
