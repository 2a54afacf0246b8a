/*
 * Lists what the presenter can push to the screen: whole or appended timeline pages, storage
 * totals and per-category sizes, loading and error states, backup reminders, badge and event
 * counts, and network status text. Errors for the first page and for later pages come through
 * separate methods.
 */
package com.rallerex.storage.fragment.showDynamicFragment.view;

import com.rallerex.storage.bean.SystemEvent;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.MemoryCountBean;

import java.util.List;

public interface ShowDynamicView {
    void showItems(List<ActivityBean> fileBeanList);

    void appendItems(List<ActivityBean> fileBeanList);

    /**
     * The presenter passes its totalFile count, narrowed to int, as usedStorage.
     */
    void updateProgress(long capacity, int usedStorage, long freeSpace);

    void updateItemProgress(MemoryCountBean memoryCount,
                            float photoSize,
                            float videoSize,
                            float musicSize,
                            float docSize,
                            float otherSize);

    void showLoading();

    void showLoadMoreError(String errInfo);

    void showError(String errInfo);

    void showPermissionDenied();

    /**
     * dynamicFileBeans is null and videoCount is 0 when the photo scan fails.
     */
    void showBackupRemind(List<DynamicFileBean> dynamicFileBeans, int videoCount);

    void showBadgeCount(int count);

    void showEvents(List<SystemEvent> events);

    void showEventCount(int count);

    void clearNetworkStatus();

    void showNetworkStatus(String statusText);

}
