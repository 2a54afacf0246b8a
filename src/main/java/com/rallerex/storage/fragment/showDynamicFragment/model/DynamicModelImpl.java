/*
 * Implements the dynamic-page model by combining a timeline repository, the local StorageDatabase,
 * app preferences and HTTP calls to the box. Most methods do their work off the main thread and
 * post results through mainHandler. scanLocalPhotos and checkNetwork instead call their listeners
 * from the thread that did the work, and markEventsRead runs entirely on the caller's thread.
 * loadSystemEvents pages through server events 100 at a time by requesting the next page with the
 * same callback, then saves and reports the merged list. On a network failure in loadSystemEvents
 * or loadBackupCount, the listener is never called.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.StorageCapacity;
import com.rallerex.storage.bean.SystemEvent;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.media.query.MediaQueryHelper;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.MemoryCountBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.data.DynamicDataSource;
import com.rallerex.storage.fragment.showDynamicFragment.model.data.ShowDynamicPresenter;
import com.rallerex.storage.fragment.showDynamicFragment.model.data.local.LocalDataSource;
import com.rallerex.storage.fragment.showDynamicFragment.model.data.remote.RemoteDataSource;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model 层实现，处理所有数据逻辑
 */
public class DynamicModelImpl implements DynamicModel {
    /**
     * Built from remote and local data sources that use the application context; all timeline
     * loads and refreshes go through it.
     */
    private ShowDynamicPresenter repository;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public DynamicModelImpl(Context context) {
        this.context = context;
        repository = ShowDynamicPresenter.getInstance(
            RemoteDataSource.getInstance(context.getApplicationContext()),
            LocalDataSource.getInstance(context.getApplicationContext())
        );
    }

    @Override
    public void loadTimeline(int offset, int limit, DynamicDataSource.LoadCallback callback) {
        // A plain pass-through; refreshTimeline differs only by calling enableCache first.
        repository.loadData(offset, limit, callback);
    }

    @Override
    public void scanLocalPhotos(Context context, PhotoScanListener listener) {
        new Thread(() -> {
            try {
                long start = System.currentTimeMillis();
                int videoCount = 0;
                List<DynamicFileBean> localImages = MediaQueryHelper.getInstance().listImages(context);
                List<FileBean> backupPhotos = StorageDatabase.getInstance().getBackupPhotos();
                // removeAll needs a mutable list and depends on DynamicFileBean.equals matching
                // FileBean rows, which is how items already backed up are dropped.
                localImages.removeAll(backupPhotos);
                
                // Counts type 3 entries only among the items left after removing backed-up ones.
                for (DynamicFileBean file : localImages) {
                    if (file.getFileType() == 3) {
                        videoCount++;
                    }
                }
                
                LogUtil.debug("获取本地照片与数据库比对时间：" + (System.currentTimeMillis() - start));
                // The listener is called on this worker thread, not posted to the main thread.
                listener.onScanned(localImages, videoCount);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                LogUtil.debug(e.getMessage());
                // Any exception, including from the database or the media query, is reported with
                // its message, which may be null.
                listener.onScanError(e.getMessage());
            }
        }).start();
    }

    @Override
    public void loadStorageStats(StorageStatsListener listener) {
        // The statistics are read on a new thread, and the result is posted to the main thread.
        new Thread(() -> {
            MemoryCountBean bean = StorageDatabase.getInstance().getStatistics();
            // With no statistics row, the listener gets onStatsDefault with a new bean and all
            // five sizes at zero.
            if (bean != null) {
                float otherSize = bean.getOtherSize();
                float picSize = bean.getPicSize();
                float videoSize = bean.getVideoSize();
                float docSize = bean.getDocSize();
                float musicSize = bean.getMusicSize();

                mainHandler.post(() -> {
                    listener.onStatsLoaded(bean, picSize, videoSize, musicSize, docSize, otherSize);
                });
            } else {
                mainHandler.post(() -> listener.onStatsDefault(new MemoryCountBean(), 0f, 0f, 0f, 0f, 0f));
            }
        }).start();
    }

    @Override
    public void loadStorageCapacity(StorageCapacityListener listener, Context context) {
        // Both outcomes are posted to the main thread. A failure reports the values last saved in
        // preferences, and a success saves five values and then reports three. A response that is
        // not successful calls neither listener method.
        BoxApi.getDeviceStatus(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The first argument here is the saved available capacity, while
                            // onCapacityLoaded's first argument is the file capacity.
                            listener.onCapacityFailed(AppPrefs.getAvailableCapacity(context), AppPrefs.getTotalFile(context), AppPrefs.getUserCapacity(context));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    StorageCapacity capacity = gson.fromJson(fsResponse.getBodyString(), StorageCapacity.class);
                    //文件容量
                    final long fileCapacity = capacity.getFile_capacity();
                    //云端文件总数量
                    final long totalFile = capacity.getFile_number();
                    //用户容量
                    final long userCapacity = capacity.getUser_capacity();
                    //可用容量
                    final long availableCapacity = capacity.getAvailable_capacity();

                    // Saving before posting means a later failure path reports these fresh values.
                    AppPrefs.setMemory(context, fileCapacity);//文件容量
                    AppPrefs.setTotalFile(context, totalFile);          //云端文件总数量
                    AppPrefs.setUserCapacity(context, userCapacity);//用户容量
                    AppPrefs.setAvailableCapacity(context, availableCapacity);//可用容量
                    AppPrefs.setBackupSize(context, capacity.getBackup_size());//备份容量

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCapacityLoaded(fileCapacity, totalFile, userCapacity);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadSystemEvents(SystemEventListener listener) {
        //数据库中最新的事件 id，从它之后开始拉取
        long eventId = StorageDatabase.getInstance().getMaxSystemEventId();
        // Collects events across every page of this load; the callback below adds to it each time
        // it runs again.
        List<SystemEvent> events = new ArrayList<>();
        //本地事件，用于保留已读状态
        List<SystemEvent> localStorageEvents = StorageDatabase.getInstance().getSystemEvents();

        // A network failure on any page ends the load without calling the listener or saving.
        BoxApi.listFiles(eventId, 100, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // ignore
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 获取设备列表
                List<DeviceInfo> deviceInfos = new ArrayList<>();
                String deviceUrl = ApiUrls.getDevicesUrl();
                Request request = new Request.Builder().url(deviceUrl).build();
                try {
                    FSResponse deviceFsResponse = FSResponse.wrap(HttpUtil.getClient().newCall(request).execute());
                    if (deviceFsResponse.isSuccessfully()) {
                        JSONObject deviceInfo = new JSONObject(deviceFsResponse.getBodyString());
                        JSONObject deviceInfoList = deviceInfo.getJSONObject("device_info_list");
                        Iterator<String> deviceIt = deviceInfoList.keys();
                        while (deviceIt.hasNext()) {
                            String idStr = deviceIt.next();
                            JSONObject deviceJson = deviceInfoList.getJSONObject(idStr);
                            DeviceInfo device = DeviceInfo.initWithJsonStr(deviceJson.toString());
                            // Keys of device_info_list are device ids and are parsed as integers.
                            device.setId(Integer.valueOf(idStr));
                            deviceInfos.add(device);
                        }
                    }

                } catch (IOException | JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }


                String body = response.body().string();
                try {
                    JSONObject eventInfoList = new JSONObject(body).optJSONObject("event_info_list");
                    // From the second page on, the entry whose key equals the last collected event
                    // id is removed; this is also the id the page was requested from. For example,
                    // if a page requested from id 200 returns only id 200, removing it leaves the
                    // map empty and ends the paging.
                    if (!events.isEmpty() && eventInfoList != null) {
                        eventInfoList.remove(events.get(events.size() - 1).getEventId() + "");
                    }

                    if (eventInfoList != null && eventInfoList.length() != 0) {
                        Iterator<String> it = eventInfoList.keys();
                        while (it.hasNext()) {
                            String idStr = it.next();
                            JSONObject eventJson = eventInfoList.getJSONObject(idStr);
                            long id = Long.valueOf(idStr);
                            long deviceId = eventJson.getLong("device_id");
                            int type = eventJson.getInt("event_type");
                            long time = eventJson.getLong("event_time");
                            String msg = eventJson.getString("event_message");
                            SystemEvent event = new SystemEvent();
                            event.setDeviceId(deviceId);
                            event.setEvent_type(type);
                            event.setEvent_time(time);
                            event.setEventMessage(msg);
                            event.setRead(false);
                            event.setEventId(id);

                            // 重点：更新已读状态
                            int index = localStorageEvents.indexOf(event);
                            if (index != -1) {
                                event.setRead(localStorageEvents.get(index).isRead());
                            }

                            // 重点：更新设备名称
                            for (DeviceInfo info : deviceInfos) {
                                if (info.getId() == event.getDeviceId()) {
                                    event.setDeviceName(info.getName());
                                }
                            }

                            // contains uses equals, so an event seen on an earlier page is not
                            // added twice.
                            if (!events.contains(event))
                                events.add(event);
                        }

                        // Requests the next page, starting from the last collected event, using
                        // this same callback. This repeats until a page is missing or empty after
                        // the removal above.
                        BoxApi.listFiles(events.get(events.size() - 1).getEventId(), 100, this);
                    } else {
                        // With a null listener, the collected events are neither saved nor
                        // reported.
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 将从服务器上拉取到的最近消息，存入数据库
                                    StorageDatabase.getInstance().saveSystemEvents(events);
                                    listener.onEventsLoaded(events);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response body ends paging silently, without saving or reporting.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    @Override
    public void checkNetwork(NetworkCheckListener listener) {
        LogUtil.debug("开始检查网络");
        SsdpBoxManager.getInstance().connect(true, new SsdpBoxManager.ConnectCallback() {
            @Override
            public void onError(String msg) {
                // Any connect error reports no connection and no local connection.
                listener.onNetworkChecked(false, false);
            }

            @Override
            public void onResult(boolean isLocalConn, String ip) {
                listener.onNetworkChecked(true, isLocalConn);
            }
        });
    }

    @Override
    public void loadBackupCount(BackupCountListener listener) {
        String url = ApiUrls.getBackupInfoUrl();
        Request request = new Request.Builder().url(url).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // ignore network error
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    try {
                        JSONObject object = new JSONObject(fsResponse.getBodyString());
                        JSONObject info = object.getJSONObject("backup_info");
                        // file_count is read as a string and parsed; a non-numeric value throws
                        // NumberFormatException, which this catch does not handle.
                        int count = Integer.parseInt(info.getString("file_count"));
                        mainHandler.post(() -> {
                            // The count is saved to preferences on the main thread just before the
                            // listener is told.
                            AppPrefs.setTodayBackupCount(context, count);
                            listener.onBackupCount(count);
                        });
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }

    @Override
    public void refreshTimeline(int offset, int limit, DynamicDataSource.LoadCallback callback) {
        // enableCache is called before the load, which is the only difference from loadTimeline.
        repository.enableCache();
        repository.loadData(offset, limit, callback);
    }

    @Override
    public void markEventsRead(SystemEventListener listener) {
        // With a null listener, nothing is read or marked.
        if (listener != null) {
            List<SystemEvent> events = StorageDatabase.getInstance().getSystemEvents();
            // The listener receives the list before the loop below marks the events read, and it
            // holds those same objects while they are changed.
            listener.onEventsLoaded(events);
            for (SystemEvent event : events) {
                if (!event.isRead()) {
                    event.setRead(true);
                }
            }
            // Every stored event is written back as read, on the caller's thread.
            StorageDatabase.getInstance().saveSystemEvents(events);
        }
    }
}
