/*
 * Connects the dynamic feed's view to a DynamicModelImpl. Each public method asks the model for
 * data and passes the result, through an anonymous listener or a lambda, to the matching
 * ShowDynamicView method. The presenter keeps no feed data itself. The view and context come from
 * the caller, and the model is built from that context in the constructor. The only mutable state
 * is the loading flag, which stops a second photo scan from starting while one is pending. Upload
 * pause and resume skip the model, call TransferManager on a new thread and switch the button icon
 * at once.
 */
package com.rallerex.storage.fragment.showDynamicFragment.presenter;

import android.Manifest;
import android.content.Context;
import android.widget.ImageView;

import com.rallerex.storage.R;
import com.rallerex.storage.bean.SystemEvent;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.MemoryCountBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.data.DynamicDataSource;
import com.rallerex.storage.fragment.showDynamicFragment.model.BackupCountListener;
import com.rallerex.storage.fragment.showDynamicFragment.model.DynamicModel;
import com.rallerex.storage.fragment.showDynamicFragment.model.DynamicModelImpl;
import com.rallerex.storage.fragment.showDynamicFragment.model.PhotoScanListener;
import com.rallerex.storage.fragment.showDynamicFragment.model.StorageCapacityListener;
import com.rallerex.storage.fragment.showDynamicFragment.model.StorageStatsListener;
import com.rallerex.storage.fragment.showDynamicFragment.model.SystemEventListener;
import com.rallerex.storage.fragment.showDynamicFragment.view.ShowDynamicView;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.TransferManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class ShowDynamicPresenterImpl implements ShowDynamicPresenter {

    private ShowDynamicView view;
    private DynamicModel model;
    private Context context;
    /**
     * Set when a photo scan starts and cleared only inside its two callbacks, so if neither
     * callback runs, every later loadBackupRemind call skips the scan.
     */
    private boolean loading = false;

    public ShowDynamicPresenterImpl(ShowDynamicView view, Context context) {
        this.context = context;
        this. view = view;
        // The model is created here and owned by this presenter, built from the same context the
        // caller passed in.
        model = new DynamicModelImpl(context);
    }


    @Override
    public void prepareList() {
        // Only switches the view to its loading state; the items themselves are delivered by
        // loadItems through showItems.
        view.showLoading();
    }

    @Override
    public void loadItems(int start, int count) {
        // The first page comes from loadTimeline and goes to showItems, while later pages use
        // refreshTimeline and appendItems, so a failure here reaches showError rather than
        // showLoadMoreError.
        model.loadTimeline(start, count, new DynamicDataSource.LoadCallback() {
            @Override
            public void onSuccess(List<ActivityBean> fileBeanList) {
                view.showItems(fileBeanList);
            }

            @Override
            public void onError(String errInfo) {
                view.showError(errInfo);
            }
        });
    }

    @Override
    public void pauseUpload(ImageView ivPause) {
        try {
            // The try catches only failures in creating or starting the thread; an exception
            // thrown by pauseAll itself happens on the new thread and is not caught here.
            new Thread(() -> TransferManager.getInstance().pauseAll()).start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The icon is swapped at once without waiting for pauseAll to finish, and it becomes the
        // start icon, the reverse of what startUpload sets.
        ivPause.setImageResource(R.drawable.icn_list_start);
    }

    @Override
    public void loadBackupRemind() {

        LogUtil.debug("loadBackupRemindData");
        // Without read permission the view is told and the method returns before storage is
        // prepared or any scan starts.
        if (!PermissionUtil.hasPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                view.showPermissionDenied();
            return;
        }
        if (!FileUtil.isStorageReady()) {
            FileUtil.prepareStorage();
        }

        // Calls made while a scan is pending are dropped rather than queued; both callbacks update
        // the view before clearing the flag.
        if (!loading) {
            loading = true;
            model.scanLocalPhotos(this.context, new PhotoScanListener() {
                @Override
                public void onScanned(List<DynamicFileBean> dynamicFileBeans, int videoCount) {
                    view.showBackupRemind(dynamicFileBeans, videoCount);
                    loading = false;
                }

                @Override
                public void onScanError(String errInfo) {
                    view.showBackupRemind(null, 0);
                    loading = false;
                }
            });
        }

    }

    @Override
    public void startUpload(ImageView ivPause) {
        try {
            // As in pauseUpload, only thread start-up errors reach this catch, because resumeAll
            // runs on the new thread.
            new Thread(() -> TransferManager.getInstance().resumeAll()).start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        ivPause.setImageResource(R.drawable.icn_list_pause);
    }

    @Override
    public void loadMoreItems(int start, int count) {
        // Start and count are passed through unchanged, and the resulting page is appended to what
        // the view already shows.
        model.refreshTimeline(start, count, new DynamicDataSource.LoadCallback() {
            @Override
            public void onSuccess(List<ActivityBean> fileBeanList) {
                view.appendItems(fileBeanList);
            }

            @Override
            public void onError(String errInfo) {
                view.showLoadMoreError(errInfo);
            }
        });
    }

    @Override
    public void registerProgressListeners() {
        // Both capacity outcomes feed the same updateProgress call, so the view cannot tell a
        // failed load from a successful one.
        model.loadStorageCapacity(new StorageCapacityListener() {
            @Override
            public void onCapacityLoaded(long memory, long totalFile, long userCapacity) {
                // totalFile is narrowed to int for the view's second parameter, so a count above
                // 2,147,483,647 would wrap to a negative number.
                view.updateProgress(memory, (int) totalFile, userCapacity);
            }

            @Override
            public void onCapacityFailed(long availableCapacity, long totalFile, long userCapacity) {
                view.updateProgress(availableCapacity, (int) totalFile, userCapacity);
            }
        }, context);
        // The stats request is separate from the capacity request, and both of its callbacks
        // forward the six values unchanged.
        model.loadStorageStats(new StorageStatsListener() {
            @Override
            public void onStatsLoaded(MemoryCountBean memoryCount,
                                      float picSize,
                                      float videoSize,
                                      float musicSize,
                                      float docSize,
                                      float otherSize) {
                view.updateItemProgress(memoryCount, picSize, videoSize, musicSize, docSize, otherSize);
            }

            @Override
            public void onStatsDefault(MemoryCountBean memoryCount,
                                       float picSize,
                                       float videoSize,
                                       float musicSize,
                                       float docSize,
                                       float otherSize) {
                view.updateItemProgress(memoryCount, picSize, videoSize, musicSize, docSize, otherSize);
            }
        });
    }

    @Override
    public void checkNetworkState() {
        // The old status is cleared before the check starts, so nothing stale stays on screen
        // while it runs.
        view.clearNetworkStatus();
        model.checkNetwork((isConnected, isCurrentBoxNetworking) -> {
            LogUtil.debug(isConnected);
            LogUtil.debug(isCurrentBoxNetworking);
            // When not connected the result is always box_offline, whatever the second flag says;
            // when connected, isCurrentBoxNetworking chooses network_remote and otherwise
            // network_wlan is used.
            view.showNetworkStatus(isConnected
                    ? (isCurrentBoxNetworking
                    ? context.getString(R.string.network_remote)
                    : context.getString(R.string.network_wlan))
                    : context.getString(R.string.box_offline));
        });
    }

    @Override
    public void loadBadgeCount() {
        model.loadBackupCount(new BackupCountListener() {
            @Override
            public void onBackupCount(int count) {
                view.showBadgeCount(count);
            }
        });
    }

    @Override
    public void countUnreadEvents() {
        model.loadSystemEvents(new SystemEventListener() {
            @Override
            public void onEventsLoaded(List<SystemEvent> events) {
                // Counts events whose isRead is false: for five events with two read, the view
                // gets 3. The list is built only so its size can be taken.
                final List<SystemEvent> unReadList = new ArrayList<>();
                for (SystemEvent event : events) {
                    if (!event.isRead()) {
                        unReadList.add(event);
                    }
                }
                view.showEventCount(unReadList.size());
            }
        });
    }

    @Override
    public void loadEvents() {
        model.markEventsRead(new SystemEventListener() {
            @Override
            public void onEventsLoaded(List<SystemEvent> events) {
                // Shows the returned events and then sets the unread badge to 0 directly instead
                // of recounting.
                view.showEvents(events);
                view.showEventCount(0);
            }
        });
    }

}
