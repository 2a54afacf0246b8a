/*
 * Sets up process-wide state when the application starts. MultiDex is installed first. onCreate
 * then stores the application context statically, configures OkGo with HttpUtil's client and no
 * retries, initialises StorageDatabase, and sets default SmartRefreshLayout header and footer
 * styles. Two lifecycle hooks follow: the watcher stops DeviceManager's refreshing when the app
 * goes to the background, and the callbacks keep currentActivity pointing at the resumed activity.
 * All four static fields are public and written without synchronisation.
 */
package com.rallerex.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.util.ActivityLifecycleWatcher;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.HttpUtil;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class RalleRexApplication extends Application {

    /**
     * Set to this Application at the start of onCreate. It is null before then.
     */
    public static Context appContext;

    /**
     * Starts false and is not written in this class.
     */
    public static boolean isUpgradeChecked;

    /**
     * Starts false and is not written in this class.
     */
    public static boolean isAppReady;

    /**
     * Holds an activity between its onResume and onPause, and is null otherwise.
     */
    public static Activity currentActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // by the time onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the network and database setup, so StorageDatabase.init and everything
        // after it see a non-null appContext.
        appContext = this;

        //初始化网络库
        OkGo.getInstance().init(this).setOkHttpClient(HttpUtil.getClient()).setRetryCount(0);
        //初始化本地数据库
        StorageDatabase.init(appContext);

        //设置全局默认Header
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Invoked by SmartRefreshLayout for a layout that supplies no header of its own.
                // It sets the title text size to 14 and the time text size to 12.
                ClassicsHeader header = new ClassicsHeader(context);
                header.setTextSizeTitle(14.0F);
                header.setTextSizeTime(12.0F);
                return header;
            }
        });

        //设置全局默认Footer
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Same pattern as the header. Only the title size is changed, to 14.
                ClassicsFooter footer = new ClassicsFooter(context);
                footer.setTextSizeTitle(14.0F);
                return footer;
            }
        });

        //添加应用前后台监听
        new ActivityLifecycleWatcher().register(this, new ActivityLifecycleWatcher.ForegroundListener() {
            @Override
            public void onForeground() {

            }

            // Stops DeviceManager's refreshing each time the watcher reports a move to the
            // background. The empty onForeground hook restarts nothing.
            @Override
            public void onBackground() {
                //应用进入后台时停止刷新
                DeviceManager.getInstance().stopRefreshing();
            }
        });

        // Registered separately from the watcher. Only resume and pause do anything.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared on every pause. When switching from A to B, the field is null between
                // A's pause and B's resume.
                currentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }
}
