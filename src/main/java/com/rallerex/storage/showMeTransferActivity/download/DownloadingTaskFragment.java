/*
 * Lists upload transfer tasks through UploadListAdapter in a RecyclerView, with an empty-view
 * label tied to TransferManager's upload task map. onCreateView runs initViews and then
 * initAdapter, and that order matters because the adapter is attached to recyclerView and its
 * listener dismisses loadingDialog. clearAll shows that dialog while the adapter deletes every
 * task, the adapter's listener closes it, and onDestroy unregisters the adapter's listeners.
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
import com.rallerex.storage.adapter.UploadListAdapter;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.TransferManager;
import com.rallerex.storage.view.LoadingDialog;

import java.util.Collection;

public class DownloadingTaskFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private UploadListAdapter adapter;
    private TextView emptyView;
    private LoadingDialog loadingDialog;
    private View rootView;

    private void initViews(View rootView) {
        emptyView = (TextView) findView(rootView, R.id.no_mission);
        loadingDialog = DialogFactory.createCustomDialog(getContext());
        recyclerView = (RecyclerView) findView(rootView, R.id.rv_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        onTasksUpdated();
    }

    public void onTasksUpdated() {
    }

    /**
     * The empty view is visible only when the upload task map has no values. This runs on every
     * resume and after clearAll.
     */
    private void updateEmptyView() {
        Collection<?> uploadTasks = TransferManager.getInstance()
                .getUploadTaskMap().values();
        emptyView.setVisibility(uploadTasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void clearAll() {
        // With no adapter the dialog is not shown, because the adapter listener is the only thing
        // here that dismisses it.
        if (adapter != null) {
            loadingDialog.show();
            adapter.deleteAllTasks();
        }
        // Reads the map right after deleteAllTasks returns, so the label reflects whatever the map
        // holds at that moment.
        updateEmptyView();
    }

    public void initAdapter() {
        adapter = new UploadListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(() -> loadingDialog.dismiss());
    }

    @Override
    public void onClick(View v) {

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
        // adapter is set only once onCreateView has run, so a fragment destroyed without a view
        // has none to unregister.
        if (adapter != null) {
            adapter.unregisterListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so changes to the upload task map made while the fragment was
        // paused show up when it returns.
        updateEmptyView();
    }
}
