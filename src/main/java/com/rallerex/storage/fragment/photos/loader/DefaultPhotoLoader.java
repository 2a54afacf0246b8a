/*
 * Reads one page of recent media from the local database and groups it under day headers, and asks
 * the server to delete files by id. loadPhotos does its work on the calling thread and passes two
 * views of the same wrapper objects to the callback: a flat list in database order and a map from
 * header text to the wrappers under it. deleteFiles sends all ids in one form field and reports
 * success, or a localized server error, through the optional FileCallback from inside the okhttp
 * Callback.
 */
package com.rallerex.storage.fragment.photos.loader;

import android.content.Context;

import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.T_FileBeanHeaderWrapper;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.callback.FileCallback;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 默认的照片浏览器加载器。
 */

public class DefaultPhotoLoader implements PhotoLoader {
    private Context context;

    public DefaultPhotoLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadPhotos(Context context,
                           int offset,
                           int pageSize,
                           PhotoLoadCallback callback) {

        // offset and pageSize are passed to the database unchanged; this class adds no bounds or
        // paging logic of its own.
        List<FileBean> photoList = StorageDatabase.getInstance().getRecentMedia(offset, pageSize);
        List<T_FileBeanHeaderWrapper> cacheList = new ArrayList<>();
        // A LinkedHashMap keeps headers in the order their first photo appears in photoList, so
        // iterating the map follows the list's day order.
        Map<String, List<T_FileBeanHeaderWrapper>> cacheMap = new LinkedHashMap<>();
        for (FileBean photo : photoList) {
            // Rows are grouped by the day text of getModifiedTime(), read as seconds and scaled to
            // milliseconds. For example, 1700000000 becomes 1700000000000 ms.
            String header = DateTimeUtils.formatDateWithWeekday(
                    new Date(photo.getModifiedTime() * 1000L), context);
            T_FileBeanHeaderWrapper w = new T_FileBeanHeaderWrapper(header, photo);
            cacheList.add(w);

            // Each wrapper goes into both cacheList and its header's bucket, so both views share
            // one object and a flag set through one shows in the other. For example, photos on
            // days A, A, B give the list [a1, a2, b1] and the map {A: [a1, a2], B: [b1]}.
            if (cacheMap.containsKey(header)) {
                cacheMap.get(header).add(w);
            } else {
                List<T_FileBeanHeaderWrapper> list = new ArrayList<>();

                list.add(w);
                cacheMap.put(header, list);
            }
        }

        // The callback runs on the caller's thread, also for an empty page, which gives an empty
        // list and an empty map.
        callback.onPhotosLoaded(cacheList, cacheMap);
    }

    @Override
    public void deleteFiles(Set<String> fileIds, final FileCallback callback) {
        // Arrays.toString writes the ids as one bracketed text separated by comma and space, in
        // the Set's iteration order; for example the ids "5" and "9" give "[5, 9]".
        String fids = Arrays.toString(fileIds.toArray(new String[0]));
        FormBody body = new FormBody.Builder().add("file_id_list",
                fids).build();
        Request request = new Request.Builder()
                .post(body)
                .url(ApiUrls.getDeleteFileUrl())
                .build();

        HttpUtil.enqueue(request, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The callback may be null, so each branch checks it separately before reporting.
                if (callback != null)
                    callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fs = FSResponse.wrap(response);
                // A response that is not successful is turned into a localized message from the
                // server error code, tagged with the BOX_SERVER error type.
                if (fs.isSuccessfully()) {
                    if (callback != null)
                        callback.onFinished();
                } else {
                    if (callback != null)
                        callback.onError(new ErrorHandler.ErrorMessage(
                                fs.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                }
            }
        });
    }
}
