/*
 * Chooses between a local and a remote activity source and delivers results on the Android main
 * thread. With cacheMode off, loadData asks the remote source and falls back to loadFromLocal when
 * that fails. With cacheMode on, loadData goes through loadFromLocal directly. loadFromLocal reads
 * local data, clears cacheMode on success and then forwards the remote result, so one enableCache
 * call lasts only until a local read succeeds.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model.data;

import android.os.Handler;
import android.os.Looper;

import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.data.DynamicDataSource.LoadCallback;

import java.util.List;

public class ShowDynamicPresenter {
    /**
     * getInstance keeps the first pair of sources; later calls return the same presenter and
     * ignore their arguments.
     */
    private static ShowDynamicPresenter instance;

    /**
     * Bound to the main looper, so every runnable given to postToMain runs on the UI thread,
     * whatever thread the source calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private final DynamicDataSource localSource;
    private final DynamicDataSource remoteSource;

    /**
     * Set by enableCache and cleared by disableCache once a local read succeeds; loadData reads it
     * to pick a path.
     */
    boolean cacheMode = false;

    private ShowDynamicPresenter(DynamicDataSource localSource, DynamicDataSource remoteSource) {
        this.localSource = localSource;
        this.remoteSource = remoteSource;
    }

    public static ShowDynamicPresenter getInstance(DynamicDataSource localSource, DynamicDataSource remoteSource) {
        if (instance == null) {
            instance = new ShowDynamicPresenter(localSource, remoteSource);
        }
        return instance;
    }

    private void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void disableCache(List<ActivityBean> activityBeans) {
        // The list argument is not used; only the flag is reset.
        cacheMode = false;
    }

    // 先读本地数据，成功后再请求远程数据，结果交给远程回调
    private void loadFromLocal(final int offset, final int limit, final LoadCallback callback) {
        localSource.loadData(offset, limit, new LoadCallback() {
            @Override
            public void onError(final String reason) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(reason);
                    }
                });
            }

            @Override
            public void onSuccess(List<ActivityBean> activityBeans) {
                disableCache(activityBeans);
                // The local rows are discarded. The caller hears only the remote outcome, which is
                // passed to callback through postToMain.
                remoteSource.loadData(offset, limit, new LoadCallback() {
                    @Override
                    public void onError(final String reason) {
                        postToMain(() -> callback.onError(reason));
                    }

                    @Override
                    public void onSuccess(final List<ActivityBean> remoteBeans) {
                        postToMain(() -> callback.onSuccess(remoteBeans));
                    }
                });
            }
        });
    }

    public void enableCache() {
        cacheMode = true;
    }

    // 缓存模式下走本地流程；否则直接请求远程，失败时改走本地流程
    public void loadData(final int offset, final int limit, final LoadCallback callback) {
        if (cacheMode) {
            // In cache mode each result is posted twice: loadFromLocal posts to this wrapper,
            // which posts again to callback. A null callback is tolerated on this path.
            loadFromLocal(offset, limit, new LoadCallback() {
                @Override
                public void onError(final String reason) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(reason);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final List<ActivityBean> activityBeans) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(activityBeans);
                            }
                        }
                    });
                }
            });
        } else {
            remoteSource.loadData(offset, limit, new LoadCallback() {
                @Override
                public void onError(final String reason) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Runs loadFromLocal with the raw callback, which it calls without
                            // null checks, so callback must be non-null on this path. Trace: the
                            // remote load fails, the local load succeeds, the remote load is tried
                            // once more, and its outcome, success or error, ends the call.
                            loadFromLocal(offset, limit, callback);
                        }
                    });
                }

                @Override
                public void onSuccess(final List<ActivityBean> activityBeans) {
                    postToMain(() -> {
                        if (callback != null) {
                            callback.onSuccess(activityBeans);
                        }
                    });
                }
            });
        }

    }

}
