/*
 * Performs recycle-bin operations against the storage box over HTTP. Listing fetches one folder's
 * entries, decodes them with ProtocolCodec and sorts them newest first. Deleting goes through
 * HttpFileOperations. Restoring posts the selected ids to the restore endpoint. Callbacks are
 * invoked straight from the network Callback with no thread switch, so callers must move to the
 * main thread before touching views.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity.interactor;

import android.content.Context;

import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.fragment.filelist.FileOperations;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.HttpFileOperations;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.ComponentFactory;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ProtocolCodec;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class TransferInteractorImpl implements  TransferInteractor{

    private Context context;

    private FileOperations dataSource;


    public TransferInteractorImpl(Context context) {
        this.context = context;
        // The file-operations helper is built once per interactor from the context's component;
        // deleteFiles depends on it.
        dataSource = new HttpFileOperations(ComponentFactory.getComponent(context),  context);
    }



    @Override
    public void loadRecycleList(int folderId, int pageNo, int pageSize, final LoadCallback callback) {


        // Only folderId goes into the query, as file_id. pageNo and pageSize are not sent.
        String listRecycleUrl = ApiUrls.getListRecycleFileUrl() + "?file_id=" + folderId;
        HttpUtil.enqueue(new Request.Builder().url(listRecycleUrl).build(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                if(null != callback) {

                    callback.onError(e.getMessage());
                }

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read outside the try, so an IOException while reading is thrown from
                // onResponse and never reaches callback.
                byte[] bytesGot = response.body().bytes();
                try {

                    // Any exception while decoding or sorting is reported through onError with a
                    // "fetch recycle list error." prefix.
                    List<FileBean> list = ProtocolCodec.parseFileList(bytesGot);
                    Collections.sort(list, FileSort.SortComparators.dateDescComparator);

                    if(null != callback) {
                        callback.onSuccess(list);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);

                    if(null != callback) {
                        callback.onError("fetch recycle list error.\n" + e.getMessage());
                    }

                }
            }
        });


    }

    @Override
    public void deleteFiles(final List<FileBean> files, final ResultCallback callback) {
        // The successCount and skippedCount values are not checked. Any success hands back the
        // full requested list and a null map.
        dataSource.deleteFiles(files, true, new FileOperations.CountCallback() {
            @Override
            public void onSuccess(int successCount, int skippedCount) {
                if (callback != null) {
                    callback.onSuccess(files, null);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

    }

    @Override
    public void restoreFiles(final List<FileBean> files, final ResultCallback callback) {

        // A set drops duplicate ids, and its iteration order is not fixed. Ids 7, 3 and 7 can
        // encode as "[3, 7]" or "[7, 3]". An empty list encodes as "[]".
        Set<String> fileIds = new HashSet<String>();
        for (int i = 0; i < files.size(); i++) {
            FileBean transferItem = files.get(i);
            fileIds.add(transferItem.getFileId() + "");
        }

        FormBody formBody = new FormBody.Builder()
                .add("file_id_list", Arrays.toString(fileIds.toArray(new String[]{})))
                .build();
        HttpUtil.enqueue(new Request.Builder().post(formBody).url(ApiUrls.getRestoreFileUrl()).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other two methods, callback is used here without a null check, so it
                // must be non-null.
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final FSResponse fsResponse = FSResponse.wrap(response);

                if (fsResponse.isSuccessfully()) {
                    callback.onSuccess(files, null);
                } else {
                    // The box's error code is turned into a localized message as a BOX_SERVER
                    // error.
                    callback.onError(new ErrorHandler.ErrorMessage(fsResponse.getErrorCode(),
                            ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                }
            }
        });
    }
}
