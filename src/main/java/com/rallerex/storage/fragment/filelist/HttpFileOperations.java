/*
 * Carries out file-list actions: listing, sorting and reloading go to a FileSorter, and changes to
 * files are sent to the server as form POSTs through HttpUtil.enqueue. Each HTTP response is
 * wrapped in an FSResponse. Its success or error is passed to the caller's callback by posting to
 * a main-looper Handler, so those callbacks run on the main thread. Move, copy and delete read
 * their counts from the succeed_list and failed_list arrays under "extra" in the response body.
 * createFolder and deleteFiles also update the StorageDatabase cache: the first stores the new
 * folder's record, and the second removes the ids the server reports as deleted.
 */
package com.rallerex.storage.fragment.filelist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.sort.FileLoader;
import com.rallerex.storage.fragment.filelist.sort.FileSorter;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File operations over HTTP protocol.
 */
public class HttpFileOperations implements FileOperations {
    /**
     * Sort order, listing and reloading are delegated to this sorter, so getSort and setSort read
     * and write its state and no sort order is kept in this class.
     */
    private FileSorter sorter;
    /**
     * Bound to the main looper; each HTTP callback below reaches the caller through handler.post,
     * whichever thread OkHttp delivers the response on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Context context;

    public HttpFileOperations(FileSorter sorter) {
        this.sorter = sorter;
    }

    public HttpFileOperations(FileSorter sorter, Context context) {
        this.sorter = sorter;
        this.context = context;
    }

    /**
     * 根据接口返回的信息，文件操作成功的次数
     * @param body 接口返回的响应体
     */
    private int parseSucceededCount(String body) throws JSONException{
        // Parses the whole body on each call. For example, a body of
        // {"extra":{"succeed_list":[3,17]}} returns 2. A body that isn't a JSON object throws
        // JSONException to the caller.
        JSONObject json = new JSONObject(body);
        JSONObject extra = json.optJSONObject("extra");
        JSONArray arr = extra.optJSONArray("succeed_list");
        return arr.length();
    }

    /**
     * 根据接口返回的信息，文件操作失败的次数
     * @param body 接口返回的响应体
     */
    private int parseFailedCount(String body) throws JSONException{
        // Mirrors parseSucceededCount for the failed list: {"extra":{"failed_list":[8]}} returns
        // 1.
        JSONObject json = new JSONObject(body);
        JSONObject extra = json.optJSONObject("extra");
        JSONArray arr = extra.optJSONArray("failed_list");
        return arr.length();
    }

    /**
     * Returns the ids themselves, in server order, so deleteFiles can remove exactly those rows
     * from the cache. getInt throws JSONException for an entry it can't read as an int.
     */
    private int[] parseSucceededIds(String body) throws JSONException {
        JSONArray arr = new JSONObject(body).optJSONObject("extra").optJSONArray("succeed_list");
        int[] ids = new int[arr.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = arr.getInt(i);
        }
        return ids;
    }

    @Override
    public FileSort getSort() {
        return sorter.getSortOrder();
    }

    @Override
    public void rename(int fileId, String newName, CountCallback callback) {
        // The id is sent as its decimal string through string concatenation, so 42 becomes "42".
        FormBody params = new FormBody.Builder()
                .add("file_id", fileId + "")
                .add("new_name", newName)
                .build();

        Request req = new Request.Builder()
                .url(ApiUrls.getRenameFileUrl(null, null))
                .post(params)
                .build();
        HttpUtil.enqueue(req, new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure with no server response reports the IOException's message,
                        // which may be null.
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse box = FSResponse.wrap(response);
                if (box.isSuccessfully()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The rename response body isn't parsed, so success always reports
                            // zero for both counts.
                            callback.onSuccess(0, 0);
                        }
                    });
                } else {
                    // Posted to the handler, so this error callback runs on the UI thread.
                    handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(box.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                }
            }
        });
    }

    @Override
    public void listFiles(FileBean bean, int offset, int limit, FileLoader.LoadCallback callback) {
        // The callback goes to the sorter unchanged and isn't posted through the handler here, so
        // its thread is whatever the sorter uses.
        sorter.loadFiles(bean, offset, limit, callback);
    }

    @Override
    public void listFiles(FileCategory category, int offset, int limit, FileLoader.LoadCallback callback) {
        // The same call is made by reloadFiles(category), so listing and reloading a category
        // behave alike.
        sorter.loadFilesInFolder(category, offset, limit, callback);
    }
    @Override
    public void setSort(FileSort sort) {
        sorter.setSortOrder(sort);
    }

    @Override
    public void listFiles(String query, int offset, int limit, FileLoader.LoadCallback callback) {
        // Search results go through the same sorter, so they follow the current sort order too.
        sorter.loadFilesByQuery(query, offset, limit, callback);
    }

    @Override
    public void createFolder(String path, ItemCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("path", path)
                .add("allow_repeat", "1") // allow folder to be created with same names
                .build();
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.post(formBody);
        reqBuilder.url(ApiUrls.getMkdirUrl());

        Request req = reqBuilder.build();
        HttpUtil.enqueue(req, new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FSResponse box = FSResponse.wrap(response);
                if (box.isSuccessfully()) {
                    try {
                        // Only file_id is read from the mkdir response; the folder's full record
                        // comes from a second request below.
                        JSONObject jso = new JSONObject(box.getBodyString());
                        int fileId = jso.getInt("file_id");
                        // fetch the info of the new folder synchronously
                        OkHttpClient client = HttpUtil.getClient();
                        Request.Builder reqBuilder = new Request.Builder();
                        reqBuilder.url(ApiUrls.getFileInfoUrl(fileId));
                        Request request = reqBuilder.build();
                        // execute() blocks the current thread until the info response arrives, so
                        // the caller's callback runs only after both requests finish.
                        Response infoResponse = client.newCall(request).execute();
                        FSResponse infoBox = FSResponse.wrap(infoResponse);
                        // Here the folder already exists on the server, yet the caller gets an
                        // error and nothing is cached.
                        if (!infoBox.isSuccessfully()) {
                            handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(infoBox.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                            return;
                        }
                        String bodyStr = infoBox.getBodyString();

                        // The record lies under the "file_info" key. If that key is missing,
                        // getJSONObject throws JSONException, which the catch below reports.
                        final FileBean bean = FileBean.fromJson(new JSONObject(bodyStr)
                                .getJSONObject("file_info"));
                        // The folder is saved to the database before the success callback is
                        // posted.
                        StorageDatabase.getInstance().saveFiles(Collections.singletonList(bean));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(bean);
                            }
                        });
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        // JSON errors and an IOException from the second request are both
                        // reported to the callback.
                        handler.post(() -> callback.onError(e.getMessage()));
                    }
                } else {
                    // A failed mkdir reports the localized server error code, and no info request
                    // is made.
                    handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(box.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                }
            }
        });
    }

    @Override
    public void moveFiles(List<FileBean> files, String targetPath, CountCallback callback) {
        String url = ApiUrls.getMoveFileUrl();
        // Ids are turned into strings so Arrays.toString yields the bracketed list the form sends.
        // For ids 5 and 9 it gives "[5, 9]", and an empty file list sends "[]".
        String[] fileIds = new String[files.size()];
        for (int i = 0; i < fileIds.length; ++i) {
            fileIds[i] = files.get(i).getFileId() + "";
        }

        // allow_repeat "1" matches createFolder's setting, so a name already used in the target
        // folder doesn't block the move.
        FormBody params = new FormBody.Builder()
                .add("new_path", targetPath)
                .add("file_id_list", Arrays.toString(fileIds))
                .add("allow_repeat", "1")
                .build();

        Request req = new Request.Builder()
                .post(params)
                .url(url)
                .build();
        HttpUtil.enqueue(req, new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse box = FSResponse.wrap(response);
                if (box.isSuccessfully()) {
                    try {
                        // Both counts come from the lengths of the server's lists, not from
                        // files.size(). The body is read by two separate parses.
                        final int succeededCount = parseSucceededCount(box.getBodyString());
                        final int failedCount = parseFailedCount(box.getBodyString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(succeededCount, failedCount);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that parses badly is reported through ErrorMessage's localized
                        // text for the JSONException, not as a server error code.
                        handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                    }
                } else {
                    // A non-success response reports the localized server error code, and no
                    // counts are parsed.
                    handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(box.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                }
            }
        });
    }

    @Override
    public void deleteFiles(List<FileBean> files, boolean completed, CountCallback callback) {
        String url = ApiUrls.getDeleteFileUrl();
        // Kept as ints, unlike the string arrays of the other operations.
        // Arrays.toString of int[] gives the same "[3, 17]" form as the string arrays.
        int[] fileIds = new int[files.size()];
        for(int i=0;i< fileIds.length;i++){
            fileIds[i] = files.get(i).getFileId();
        }


        // completed sets force: true sends "1" and false sends "0", and the two cases are
        // otherwise sent the same way.
        FormBody params = new FormBody.Builder()
                .add("file_id_list", Arrays.toString(fileIds))
                .add("force", completed ? "1" : "0")
                .build();

        Request req = new Request.Builder()
                .url(url)
                .post(params)
                .build();

        HttpUtil.enqueue(req, new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse box = FSResponse.wrap(response);
                // Cached entries are removed only after the server reports success. Only the ids
                // the server lists as succeeded are removed.
                if (box.isSuccessfully()) {
                    try {
                        // Only the ids listed as succeeded are removed. If succeed_list is [3] and
                        // failed_list is [17], cache row 3 is deleted and the callback gets (1,
                        // 1).
                        int[] succeededIds = parseSucceededIds(box.getBodyString());
                        // remove items from cache
                        StorageDatabase.getInstance().deleteFilesByIds(succeededIds);
                        // The id array's length is the same value parseSucceededCount would
                        // return, so the list isn't counted a second time.
                        final int succeededCount = succeededIds.length;
                        final int failedCount = parseFailedCount(box.getBodyString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(succeededCount, failedCount);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a JSON error the cache is left unchanged if parsing fails before
                        // deleteFilesByIds runs.
                        handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                    }
                } else {
                    handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(box.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                }
            }
        });
    }

    @Override
    public void copyFiles(List<FileBean> files, String targetPath, CountCallback callback) {
        String url = ApiUrls.getCopyFileUrl();

        String[] fileIds = new String[files.size()];
        for (int i = 0; i < fileIds.length; ++i) {
            fileIds[i] = files.get(i).getFileId() + "";
        }

        // Uses the same form as moveFiles: targetPath goes in new_path, and allow_repeat "1" lets
        // a copy share a name with an existing file.
        FormBody params = new FormBody.Builder()
                .add("new_path", targetPath)
                .add("file_id_list", Arrays.toString(fileIds))
                .add("allow_repeat", "1")
                .build();

        Request req = new Request.Builder()
                .post(params)
                .url(url)
                .build();
        HttpUtil.enqueue(req, new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse box = FSResponse.wrap(response);
                if (box.isSuccessfully()) {
                    try {
                        // As in moveFiles, the counts reflect the server's lists, and no cache
                        // update is made for copies.
                        final int succeededCount = parseSucceededCount(box.getBodyString());
                        final int failedCount = parseFailedCount(box.getBodyString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(succeededCount, failedCount);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
                    }
                } else {
                    handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(box.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                }
            }
        });
    }

    @Override
    public void encryptFiles(List<FileBean> files, boolean isEncrypted, CountCallback callback) {
        // The HashSet drops duplicate ids, so files with ids 4, 4 and 8 send two entries. Its
        // order is unspecified, so "[8, 4]" is as possible as "[4, 8]".
        Set<String> fileIds = new HashSet<>();
        for (FileBean file : files) {
            fileIds.add(String.valueOf(file.getFileId()));
        }
        FormBody params = new FormBody.Builder()
                .add("file_id_list", Arrays.toString(fileIds.toArray(new String[] {})))
                .build();
        String url;
        // The same form body goes to either endpoint; only the URL depends on isEncrypted.
        if (isEncrypted) {
            url = ApiUrls.getDeleteEncryptBackupUrl();

        } else {
            url = ApiUrls.getEncryptBackupUrl();
        }
        // Logs the chosen URL at debug level under the tag "debug".
        Log.d("debug", "encryptOperation: " + url);
        Request req = new Request.Builder()
                .url(url)
                .post(params)
                .build();
        HttpUtil.enqueue(req, new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse box = FSResponse.wrap(response);
                if (box.isSuccessfully()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The body isn't parsed for encryption either, so success always
                            // reports zero for both counts.
                            callback.onSuccess(0, 0);
                        }
                    });
                } else {
                    handler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(box.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                }
            }
        });
    }


    @Override
    public void reloadFiles(FileCategory category, int offset, int limit, FileLoader.LoadCallback callback) {
        // Makes the same call as listFiles(category). Unlike reloadFiles(bean), it doesn't call
        // startLoading first.
        sorter.loadFilesInFolder(category, offset, limit, callback);
    }

    @Override
    public void reloadFiles(FileBean bean, int offset, int limit, FileLoader.LoadCallback callback) {
        // startLoading runs before loadFiles. This is the only difference from listFiles(bean),
        // which makes just the second call.
        sorter.startLoading();
        sorter.loadFiles(bean, offset, limit, callback);
    }
}
