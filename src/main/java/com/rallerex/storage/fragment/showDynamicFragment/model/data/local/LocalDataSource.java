/*
 * Serves activities from the local database and fills in their files. It reads one page of
 * activities, attaches each activity's files with their count, and drops activities that have
 * none. The remaining activities go to the callback synchronously on the calling thread.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model.data.local;

import android.content.Context;

import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.data.DynamicDataSource;

import java.util.ArrayList;
import java.util.List;

public class LocalDataSource implements DynamicDataSource {

    private static LocalDataSource instance;

    private StorageDatabase database = StorageDatabase.getInstance();

    private LocalDataSource(Context context) {
    }

    public static LocalDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDataSource(context);
        }
        return instance;
    }

    @Override
    public void loadData(int offset, int limit, LoadCallback callback) {

        // The page comes straight from database.getActivities(offset, limit). The loop below walks
        // a copy of it, because removing from the list being iterated would throw
        // ConcurrentModificationException.
        List<ActivityBean> activityBeans = database.getActivities(offset, limit);

        // 去掉没有文件的动态
        for (ActivityBean activityBean : new ArrayList<>(activityBeans)) {

            List<FileBean> fileList = StorageDatabase.getInstance().getFilesByEventGroup(
                    activityBean.getActId());

            if (fileList != null && !fileList.isEmpty()) {
                activityBean.setFileCount(fileList.size());
                activityBean.setFileList(fileList);
            } else {
                activityBeans.remove(activityBean);
            }
        }

        if (activityBeans == null) {
            if (callback != null) callback.onError("数据库查找无内容");
        } else {
            // An empty list, for instance when no activity in the page had files, is reported as
            // success, not as an error.
            if (callback != null) callback.onSuccess(activityBeans);
        }

    }
}
