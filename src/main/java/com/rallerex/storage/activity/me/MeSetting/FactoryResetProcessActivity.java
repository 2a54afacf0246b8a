/*
 * Waits for the storage box to come back after a factory reset, then clears local data and logs in
 * again. One shared callback is passed to SsdpBoxManager.connect again and again. A connection
 * error sets isResetting. The next result after that wipes the database, clears the factory-reset
 * flag and starts a login, and the activity finishes whether login succeeds or fails. Periodic
 * device refreshing is stopped before the first connect.
 */
package com.rallerex.storage.activity.me.MeSetting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.LoginManager;
import com.rallerex.storage.util.SsdpBoxManager;

public class FactoryResetProcessActivity extends BaseActivity {

    /**
     * Set by the first connect error. Results that arrive before any error only trigger another
     * connect.
     */
    private boolean isResetting;

    private SsdpBoxManager.ConnectCallback resetCallback = new SsdpBoxManager.ConnectCallback() {
        @Override
        public void onResult(boolean success, String extra) {
            // Only a result that follows an error is treated as the box having returned.
            if (isResetting) {
                LogUtil.debug("finish()!");
                StorageDatabase.getInstance().resetData();
                AppPrefs.setFactoryReset(FactoryResetProcessActivity.this, false);
                // Clearing the callback stops the reconnect below, which ends the loop.
                resetCallback = null;
                LoginManager.getLoginManager().login(new LoginManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // After a successful login a silent update is started before the screen
                        // closes.
                        GlobalUpdater.getInstance().startSilentUpdate(true);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        finish();
                    }
                });
            }
            // While the callback is still set, every result starts another connect.
            if (resetCallback != null) {
                SsdpBoxManager.getInstance().connect(true, resetCallback);
            }
        }

        @Override
        public void onError(String msg) {
            isResetting = true;
            // An error also reconnects, so the loop keeps going until a result arrives after an
            // error.
            SsdpBoxManager.getInstance().connect(true, resetCallback);
        }
    };

    private void initView() {
        SsdpBoxManager.getInstance().connect(true, resetCallback);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_reset_process);
        DeviceManager.getInstance().stopRefreshing();
        initView();
    }
}
