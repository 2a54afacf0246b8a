/*
 * Fetches new activity groups and events from the box server and stores them in the local
 * database. loadData asks for events after the highest stored event id, in batches of up to 10000.
 * While a batch is full and moves past that id, the same OkHttp callback requests the next batch,
 * collecting into two lists shared by all batches of one call. When the feed ends, both lists are
 * saved and the collected activities go to the callback directly, without a post to the main
 * thread. The offset and limit arguments do not shape the request.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model.data.remote;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rallerex.storage.bean.BoxEventQueryResult;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.T_BoxEvent;
import com.rallerex.storage.bean.T_BoxEventGroup;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.data.DynamicDataSource;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ProtocolCodec;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RemoteDataSource implements DynamicDataSource {

    private static RemoteDataSource instance;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private StorageDatabase database;

    private RemoteDataSource(Context context) {
        this.context = context;
        this.database = StorageDatabase.getInstance();
    }

    public static RemoteDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteDataSource(context);
        }
        return instance;
    }

    @Override
    public void loadData(int offset, int limit, final LoadCallback callback) {
        // Read once per loadData call; it sets the start of the first request and, further down,
        // the threshold that decides whether to fetch another batch.
        int maxEventId = StorageDatabase.getInstance().getMaxEventId();
        String url = Uri.parse(ApiUrls.getGroupEventListUrl()).buildUpon()
                .appendQueryParameter("event_id", String.valueOf(maxEventId))
                .appendQueryParameter("count", String.valueOf(10000))
                .toString();
        Request request = new Request.Builder().url(url).build();
        // Captured by the anonymous callback and kept across its re-enqueues, so each batch of one
        // loadData call appends to the same lists; a new call starts with empty ones.
        final List<T_BoxEvent> boxEvents = new ArrayList<>();
        final List<ActivityBean> activities = new ArrayList<>();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure at any batch reports an error, and events gathered by earlier
                // batches of this call are not saved.
                if (callback != null) {
                    callback.onError(new ErrorHandler.ErrorMessage(e).localizedErrorString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    BoxEventQueryResult queryResult = ProtocolCodec.parseBoxEvents(response.body().bytes());

                    if (queryResult.errorCode == 0) {
                        //返回提取的信息
                        List<T_BoxEvent> newEvents = queryResult.mBoxEventList;
                        List<T_BoxEventGroup> newGroup = queryResult.mBoxEventGroupList;
                        List<ActivityBean> newActivities = new ArrayList<>();
                        // Each group becomes a bean with a file count of 0 and a null file list;
                        // LocalDataSource attaches files later.
                        for (T_BoxEventGroup item : newGroup) {
                            ActivityBean activityBean = new ActivityBean(item.getEventGroupId(),
                                    item.getDeviceName(),
                                    item.getLastModifyTime(),
                                    item.getFileType(),
                                    0, null);
                            newActivities.add(activityBean);
                        }
                        // When a batch has no events, its groups are not added. Whatever earlier
                        // batches gathered is saved and returned.
                        if (newEvents == null || newEvents.isEmpty()) {
                            // If the very first batch is empty, nothing is saved and success is
                            // reported with an empty list.
                            if (!boxEvents.isEmpty()) {
                                StorageDatabase.getInstance().saveActivities(activities);
                                StorageDatabase.getInstance().saveEvents(boxEvents);
                            }
                            if (callback != null) {
                                callback.onSuccess(activities);
                            }
                            return;
                        }
                        activities.addAll(newActivities);
                        boxEvents.addAll(newEvents);
                        long firstEventId = newEvents.get(0).getEventId();
                        long lastEventId = newEvents.get(newEvents.size() - 1).getEventId();
                        // Example: with maxEventId 500, a batch of 10000 events ending at id 10500
                        // triggers a request starting from 10500. A batch of 9000 events, or one
                        // not past 500, ends the loop and saves.
                        if (lastEventId > maxEventId
                                && newEvents.size() == 10000) {
                            //仍然有更多动态信息，继续读取
                            String moreUrl = Uri.parse(ApiUrls.getGroupEventListMoreUrl())
                                    .buildUpon()
                                    .appendQueryParameter("event_id", String.valueOf(lastEventId))
                                    .appendQueryParameter("count", String.valueOf(10000))
                                    .toString();
                            Request request = new Request.Builder().url(moreUrl).build();
                            // Re-enqueues this same callback, so the shared lists keep growing and
                            // the final save covers every batch.
                            HttpUtil.enqueue(request, this);
                            // firstEventId is used only in this log line.
                            Log.d("remote data source", "max event id = " + firstEventId);
                        } else {
                            Log.d("remote data source", "all event loaded, size = " + boxEvents.size());
                            // load done, save data into db
                            StorageDatabase.getInstance().saveActivities(activities);
                            StorageDatabase.getInstance().saveEvents(boxEvents);
                            if (callback != null) {
                                callback.onSuccess(activities);
                            }
                        }
                    } else if (queryResult.errorCode == 3) {
                        // Error code 3 clears the tables and restarts loadData. The retry reads
                        // the max event id from the emptied database and collects into fresh
                        // lists, so whatever this call had gathered is dropped.
                        StorageDatabase.getInstance().clearTables();
                        // request with database empty
                        loadData(offset, limit, callback);
                    } else {
                        if (callback != null) {
                            callback.onError(new ErrorHandler.ErrorMessage(queryResult.errorCode, ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // Read and parse failures caught here are printed and reported as localized
                    // error messages; nothing collected so far is saved.
                    ThrowableExtension.printStackTrace(e);
                    if (callback != null) {
                        callback.onError(new ErrorHandler.ErrorMessage(e).localizedErrorString());
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    if (callback != null) {
                        callback.onError(new ErrorHandler.ErrorMessage(e).localizedErrorString());
                    }
                }
            }
        });
    }
}
