/*
 * Hosts four tab fragments under a radio group and switches between them by hiding the shown one
 * and then showing or adding the chosen one, with DeviceManager refreshing kept running only while
 * the mine tab is shown. onCreate registers a connectivity receiver, an SSDP connection listener
 * and the EventBus subscriber, and onDestroy unregisters all three. initViews has to run before
 * initFragments, because initFragments dismisses loadingDialog and checks a button in tabGroup,
 * and initViews sets both. A network change triggers an SSDP reconnect, and both its outcome and
 * SSDP state changes refresh the dynamic tab's network text on the UI thread.
 */
package com.rallerex.storage.showMainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatRadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.OpenFileCategoryEvent;
import com.rallerex.storage.fragment.file.FileBrowserFragment;
import com.rallerex.storage.fragment.me.MeFragment;
import com.rallerex.storage.fragment.photo.PhotoFragment;
import com.rallerex.storage.fragment.showDynamicFragment.DynamicFragment;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.view.ActivityRadioButton;
import com.rallerex.storage.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements SsdpBoxManager.ConnectionListener {
    private ConnectionChangeReceiver connectionReceiver;
    private boolean exitPending = false;  // tracks if exit confirmation is pending
    private AppCompatRadioButton photoRadio;
    private RadioGroup tabGroup;
    /**
     * The fragment now in the frame layout, or null before the first tab is selected; the tab
     * listener hides it before picking the next one, and onBackPressed and onRestart read it.
     */
    private Fragment currentFragment;
    private ActivityRadioButton dynamicRadio;
    private AppCompatRadioButton fileRadio;
    private AppCompatRadioButton mineRadio;
    private PhotoFragment photoFragment;
    private DynamicFragment dynamicFragment;
    private FileBrowserFragment fileFragment;
    private MeFragment mineFragment;
    private LoadingDialog loadingDialog;

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        dynamicRadio = findViewById(R.id.rb_dynamic);
        photoRadio = findViewById(R.id.rb_photo);
        fileRadio = findViewById(R.id.rb_file);
        mineRadio = findViewById(R.id.rb_mine);
        tabGroup = findViewById(R.id.rg);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id to one of the four fragment fields; any other id,
                // such as the -1 a RadioGroup reports when nothing is checked, returns without
                // committing, so the hide queued above is dropped.
                int radioButtonId = group.getCheckedRadioButtonId();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                if (currentFragment != null) {
                    beginTransaction.hide(currentFragment);
                }
                if (radioButtonId == dynamicRadio.getId()) {
                    currentFragment = dynamicFragment;
                } else if (radioButtonId == photoRadio.getId()) {
                    currentFragment = photoFragment;
                } else if (radioButtonId == fileRadio.getId()) {
                    currentFragment = fileFragment;
                } else if (radioButtonId == mineRadio.getId()) {
                    currentFragment = mineFragment;
                } else {
                    return;
                }

                // DeviceManager refreshing runs only while the mine tab is visible, and selecting
                // any other tab stops it.
                if (currentFragment == mineFragment) {
                    DeviceManager.getInstance().startRefreshing();
                } else {
                    DeviceManager.getInstance().stopRefreshing();
                }
                // A fragment is added to framelayout the first time its tab is chosen and is only
                // shown afterwards, so each tab keeps its fragment and state across switches.
                if (currentFragment.isAdded()) {
                    beginTransaction.show(currentFragment);
                } else {
                    beginTransaction.add(R.id.framelayout, currentFragment);
                }
                // commitNow applies the hide and show at once, so isAdded is already true when the
                // same tab is chosen again.
                beginTransaction.commitNow();
            }
        });
    }

    private void initFragments() {
        // Called from onCreate, which is already on the UI thread, so the block runs at once and
        // the fragments exist before EventBus registration. Each fragment is created only if still
        // null. Checking rb_dynamic goes through the tab listener, which adds and shows the
        // dynamic tab when the checked button changes.
        runOnUiThread(() -> {
            loadingDialog.dismiss();
            if (dynamicFragment == null) {
                dynamicFragment = new DynamicFragment();
            }
            if (photoFragment == null) {
                photoFragment = new PhotoFragment();
            }
            if (mineFragment == null) {
                mineFragment = new MeFragment();
            }
            if (fileFragment == null) {
                fileFragment = new FileBrowserFragment();
            }
            tabGroup.check(R.id.rb_dynamic);
        });
    }

    public void setDynamicRadioEnabled(boolean spinning) {
        dynamicRadio.setSpinning(spinning);
    }

    // SSDP连接后回调该方法更新主页信息栏
    @Override
    public void onStateChanged(boolean newState) {
        // The null check covers callbacks that arrive before the dynamic fragment exists, since
        // onCreate adds this listener ahead of initFragments; the update is posted to the UI
        // thread.
        if (dynamicFragment != null) {
            runOnUiThread(() -> dynamicFragment.updateNetworkText(""));
        }
    }

    /**
     * Any exception from the call, including a NullPointerException while fileFragment is still
     * null, is printed and swallowed; setFileFragmentSelecting and refreshDynamicFragment work the
     * same way.
     */
    public void setFileFragmentEditing(boolean enabled) {
        try {
            fileFragment.setChooseEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一次按返回键提示，第二次直接退出
     */
    public void exitApp() {
        // The first press shows the toast and arms exitPending, and a background thread clears it
        // after 2000 ms. Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s show the toast
        // twice. The flag is cleared in finally, so an interrupted sleep still re-arms the
        // first-press path.
        if (!exitPending) {
            Toast.makeText(this, R.string.global_back_to_exit,
                    Toast.LENGTH_SHORT).show();
            exitPending = true;
            new Thread(() -> {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    exitPending = false;
                }
            }).start();
        } else {  // exit
            // The second press within the window finishes the activity and then ends the whole
            // process with System.exit(0).
            finish();
            System.exit(0);
        }
    }

    public void setFileFragmentSelecting(boolean selecting) {
        try {
            fileFragment.setSelectionMode(selecting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshDynamicFragment() {
        try {
            dynamicFragment.refreshBackupState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // handle file selecting first
        if (currentFragment instanceof FileBrowserFragment) {
            if (((FileBrowserFragment) currentFragment).handleBack())
                return;
        } else if (currentFragment instanceof PhotoFragment) {
            if (!((PhotoFragment) currentFragment).handleBackPressed())
                return;
        }

        // exit app
        exitApp();
    }

    /**
     * 当网络变化后重新尝试连接服务器
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        /**
         * Runs for each CONNECTIVITY_ACTION broadcast. As an inner class it reaches
         * dynamicFragment and runOnUiThread of the enclosing activity, and both the error and the
         * result callbacks only refresh the network text under the same null guard as
         * onStateChanged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug("网络变化了,开始重新获取连接...");
            // Ssdp query (manually retry connection)
            SsdpBoxManager.getInstance().connect(context,
                    new SsdpBoxManager.ConnectCallback() {
                        @Override
                        public void onError(String errString) {
                            if (dynamicFragment != null) {
                                runOnUiThread(() -> dynamicFragment.updateNetworkText(""));
                            }
                        }

                        @Override
                        public void onResult(boolean remote, String boxUrl) {
                            if (dynamicFragment != null) {
                                runOnUiThread(() -> dynamicFragment.updateNetworkText(""));
                            }
                        }
                    });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, filter);
        SsdpBoxManager.getInstance().addListener(this);
        initViews();
        initFragments();
        // Registered last, after initFragments has created fileFragment, which onEvent uses.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectionReceiver);
        SsdpBoxManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenFileCategoryEvent event) {
        // Runs on the main thread per ThreadMode.MAIN. The category is set first, then checking
        // fileRadio goes through the tab listener to show the file tab if it was not already
        // checked.
        fileFragment.setFileCategory(event.type);
        fileRadio.setChecked(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes DeviceManager refreshing when the activity returns with the mine tab shown,
        // matching what the tab listener does when that tab is selected.
        if (currentFragment == mineFragment) {
            DeviceManager.getInstance().startRefreshing();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
