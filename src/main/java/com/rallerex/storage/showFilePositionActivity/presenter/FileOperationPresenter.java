/*
 * Carries out file actions for a FilePositionView through an HttpFileOperations built from the
 * given FileSorter, and turns each asynchronous result into a view callback. Create, move, encrypt
 * and copy show the loading dialog first and hide it in both the success and the error callback;
 * rename and delete only hide it. Download works differently: it builds DownloadModel entries on a
 * new thread and hands them to the TransferManager singleton, bracketed by onDownloadStart and
 * onDownloadEnd.
 */
package com.rallerex.storage.showFilePositionActivity.presenter;

import android.content.Context;

import com.rallerex.storage.bean.DownloadModel;
import com.rallerex.storage.fragment.filelist.HttpFileOperations;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.sort.FileSorter;
import com.rallerex.storage.showFilePositionActivity.view.FilePositionView;
import com.rallerex.storage.util.TransferManager;

import java.util.ArrayList;
import java.util.List;

public class FileOperationPresenter implements FileOperations {

    private com.rallerex.storage.fragment.filelist.FileOperations fileManager;
    private FilePositionView view;
    private Context context;

    public FileOperationPresenter(FilePositionView view, FileSorter fileSorter, Context context) {
        this.view = view;
        this.context = context;
        fileManager = new HttpFileOperations(fileSorter);
    }

    @Override
    public void renameFile(final FileBean file, final String newName) {
        // Rename targets the file by its id, and the new name is sent as given, with no check here
        // for an empty or duplicate name.
        fileManager.rename(file.getFileId(), newName, new com.rallerex.storage.fragment.filelist.FileOperations.CountCallback() {
            @Override
            public void onSuccess(int succeededCount, int failedCount) {

                // The caller's FileBean is renamed in place only after success is reported, so on
                // error it keeps its old name.
                file.setFileName(newName);
                view.onRenameSuccess();
                view.hideLoading();;
            }

            @Override
            public void onError(String error) {
                // Rename errors go to showRenameError.
                view.showRenameError(error);
                view.hideLoading();
            }
        });
    }

    @Override
    public void createFolder(String path) {
        view.showLoading();
        // This method creates a folder at path. On success the created folder is passed to
        // onFolderCreated.
        fileManager.createFolder(path, new com.rallerex.storage.fragment.filelist.FileOperations.ItemCallback() {
            @Override
            public void onSuccess(FileBean result) {
                view.hideLoading();
                view.onFolderCreated(result);
            }

            @Override
            public void onError(String msg) {
                view.hideLoading();
                view.showCreateFolderError(msg);
            }
        });
    }

    @Override
    public void deleteItems(final List<FileBean> items) {
        fileManager.deleteFiles(items, false, new com.rallerex.storage.fragment.filelist.FileOperations.CountCallback() {
            @Override
            public void onSuccess(int succeededCount, int failedCount) {
                // The false argument is passed to deleteFiles as its flag; on success the view
                // receives the requested list whatever succeededCount and failedCount say.
                view.onItemsRemoved(items);
                view.hideLoading();
            }

            @Override
            public void onError(String error) {
                view.showRemoveError(error);
                view.hideLoading();
            }
        });
    }

    @Override
    public void moveItems(List<FileBean> items, String toPath) {
        view.showLoading();
        fileManager.moveFiles(items, toPath, new com.rallerex.storage.fragment.filelist.FileOperations.CountCallback() {
            @Override
            public void onSuccess(int succeededCount, int failedCount) {
                // Loading is hidden before the success callback here, while encrypt and rename
                // hide it afterwards.
                view.hideLoading();
                // succeededCount and failedCount come from the file manager callback unchanged and
                // are used in the view's success message.
                view.onMoveSuccess(succeededCount, failedCount);
            }

            @Override
            public void onError(String error) {
                view.hideLoading();
                view.showMoveError(error);
            }
        });
    }

    @Override
    public void encryptItems(final List<FileBean> items, final boolean isEncrypted) {
        view.showLoading();
        // isEncrypted is passed to encryptFiles as its flag and is echoed back to the view on
        // success.
        fileManager.encryptFiles(items, isEncrypted, new com.rallerex.storage.fragment.filelist.FileOperations.CountCallback() {
            @Override
            public void onSuccess(int succeededCount, int failedCount) {
                // Success reports the original list and flag regardless of the counts, and
                // hideLoading follows the view callback.
                view.onEncryptSuccess(items, isEncrypted);
                view.hideLoading();

            }

            @Override
            public void onError(String error) {
                view.showEncryptError(error);
                view.hideLoading();                }
        });
    }

    @Override
    public void downloadItems(List<FileBean> items) {
        // Filled on the worker thread with one DownloadModel per input item, in input order, each
        // carrying that item's id and name.
        final List<DownloadModel> models = new ArrayList<DownloadModel>();
        // onDownloadStart runs on the calling thread before the worker starts, while onDownloadEnd
        // runs on the worker thread once startDownloads has returned.
        view.onDownloadStart();
        new Thread(() -> {
            for (FileBean fileBean : items) {
                models.add(new DownloadModel(fileBean.getFileId(), fileBean.getFileName()));
            }
            TransferManager.getInstance().startDownloads(models);
            view.onDownloadEnd();
        }).start();
    }

    @Override
    public void copyItems(List<FileBean> items, String destPath) {
        view.showLoading();
        // Same shape as moveItems: the counts from the file manager pass unchanged to
        // onCopySuccess, which the activity formats into its toast.
        fileManager.copyFiles(items, destPath, new com.rallerex.storage.fragment.filelist.FileOperations.CountCallback() {
            @Override
            public void onSuccess(int succeededCount, int failedCount) {
                view.hideLoading();
                view.onCopySuccess(succeededCount, failedCount);
            }

            @Override
            public void onError(String error) {
                view.hideLoading();
                view.showCopyError(error);
            }
        });
    }

}
