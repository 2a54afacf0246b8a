/*
 * Contract for paged loading of activities: loadData takes an offset and a limit and reports
 * either a list or an error string through LoadCallback.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model.data;

import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;

import java.util.List;

public interface DynamicDataSource {

    void loadData(int offset, int limit, LoadCallback callback);

    interface LoadCallback {

        void onSuccess(List<ActivityBean> list);

        void onError(String reason);

    }

}
