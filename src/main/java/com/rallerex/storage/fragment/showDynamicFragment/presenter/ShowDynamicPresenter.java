/*
 * Declares what a fragment can ask of its presenter: timeline pages, badge and event counts,
 * storage progress, network status, backup reminders, and pausing or resuming uploads.
 */
package com.rallerex.storage.fragment.showDynamicFragment.presenter;

import android.widget.ImageView;

public interface ShowDynamicPresenter {
    void loadBadgeCount();

    void countUnreadEvents();

    void prepareList();

    void loadItems(int start, int count);

    void loadMoreItems(int start, int count);

    void loadEvents();

    void registerProgressListeners();

    void checkNetworkState();

    void loadBackupRemind();

    void startUpload(ImageView ivPause);

    void pauseUpload(ImageView ivPause);
}
