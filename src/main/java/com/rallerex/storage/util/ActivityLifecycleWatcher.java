/*
 * Turns activity start and stop callbacks into app-level foreground and background events by
 * counting started activities. register stores one listener and hooks the callbacks into the
 * Application. The counter lives in those callbacks, so it spans every activity started after
 * registration.
 */
package com.rallerex.storage.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 切换前后台的监听。
 * 不提供反注册接口。
 */
public class ActivityLifecycleWatcher {
    private ForegroundListener listener;

    /**
     * Each call replaces the listener and registers the callbacks again, so call it once per
     * application.
     */
    public void register(Application app, ForegroundListener listener) {
        this.listener = listener;
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++startedCount;
            // Only the edges fire. For example, A starts (1, foreground), B starts (2), A stops
            // (1), then B stops (0, background).
            if (startedCount == 1) {
                if (listener != null)
                    ActivityLifecycleWatcher.this.listener.onForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --startedCount;
            // Register before any activity starts. Otherwise stops of earlier activities would
            // push the count below zero, and the 0 and 1 edges would shift.
            if (startedCount == 0) {
                if (listener != null)
                    ActivityLifecycleWatcher.this.listener.onBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
