/*
 * Connects a MineTransView to TransferInteractorImpl. Each method starts the interactor's
 * asynchronous work, and each result or error is posted to mainHandler before the view is touched,
 * because interactor callbacks arrive off the main thread. The delete and restore methods call
 * showEmptyView before the request and hideEmptyView in both outcomes.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rallerex.storage.activity.me.showMineFunctionTransActivity.interactor.ResultCallback;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.interactor.TransferInteractor;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.interactor.TransferInteractorImpl;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.view.MineTransView;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransferPresenterImpl implements TransferPresenter {

    private static final String TAG = "b";

    private Handler mainHandler;
    private List<FileBean> items;
    private TransferInteractor interactor;
    private MineTransView view;


    public TransferPresenterImpl(MineTransView view, Context context) {

        items = new ArrayList<FileBean>();
        // Bound to the main looper explicitly, so posts reach the UI thread whichever thread
        // builds the presenter.
        mainHandler = new Handler(Looper.getMainLooper());
        this.view = view;
        interactor = new TransferInteractorImpl(context);
    }

    @Override
    public void loadRecycleList(int folderId, int pageNo, int pageSize) {

        // The interactor sends only folderId to the server; the two paging values do not change
        // the result.
        interactor.loadRecycleList(folderId, pageSize, pageNo, new TransferInteractor.LoadCallback() {
            @Override
            public void onSuccess(final List<FileBean> list) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showItems(list);
                        // hideEmptyView also runs in the error branch, so a listing always ends
                        // with it hidden.
                        view.hideEmptyView();
                    }
                });
            }

            @Override
            public void onError(final String message) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The raw message is logged and also shown as a toast.
                        Log.d(TAG, "onDataNotAvailable: " + message);
                        view.hideEmptyView();
                        view.showToast(message);
                    }
                });
            }
        });
    }

    @Override
    public void deleteFiles(final List<FileBean> files) {

        // Paired with hideEmptyView in both callbacks below, so every finished delete returns the
        // view to the same state.
        view.showEmptyView();

        LogUtil.debug("deleteOperation 前的:" + files);

        interactor.deleteFiles(files, new ResultCallback() {
            @Override
            public void onSuccess(List<FileBean> list, Map<Integer, List<FileBean>> result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {



                        LogUtil.debug("list 后的:" + String.valueOf(files));
                        view.hideEmptyView();
                        // Passes the requested files; the interactor's success list is that same
                        // object.
                        view.appendItems(files);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideEmptyView();
                        // Delete errors use showMessage, while restore errors use showErrorMessage
                        // and load errors use showToast.
                        view.showMessage(message);
                    }
                });
            }
        });
    }

    @Override
    public void restoreFiles(final List<FileBean> files) {

        view.showEmptyView();
        interactor.restoreFiles(files, new ResultCallback() {
            @Override
            public void onSuccess(final List<FileBean> list, Map<Integer, List<FileBean>> result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideEmptyView();
                        // The list here is the one passed into restoreFiles, handed back unchanged
                        // by the interactor.
                        view.updateItems(list);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideEmptyView();
                        // The message is either the network exception text or the localized box
                        // error from the interactor.
                        view.showErrorMessage(message);
                    }
                });
            }
        });
    }
}
