/*
 * Lets the user pick hard disks reported by the storage box and then either check them or format
 * them. onCreate builds the views and requests the disk list. The handler maps numbered message
 * codes to screen changes, list refreshes, error dialogs or a move to MainActivity. Row clicks
 * toggle selection only among disks of one partition type, and the selection sets the next
 * button's label. That label picks the path in btn_next_init_hard_disk: a check fragment, or two
 * confirmation dialogs followed by ConnectManager.initHardDisks, whose failures come back through
 * onScanFailed.
 */
package com.rallerex.storage.activity.login.bindingProcess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.HardDiskAdapter;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.bean.HardDiskBean;
import com.rallerex.storage.fragment.bind.BindBoxProFragment;
import com.rallerex.storage.fragment.HardDiskCheckFragment;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.AsyncExecutor;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.view.MyFixHeightListView;

import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ConnectManager.ConnectCallback so ConnectManager can report network changes and init
 * failures through onNetworkStateChanged and onScanFailed.
 */
public class CheckProNewHddActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        ConnectManager.ConnectCallback {
    String TAG = "CheckProNewHddActivity : ";

    /**
     * Both labels are read from RalleRexApplication.appContext at construction, so that context
     * must be set before this activity is created.
     */
    private String initText = RalleRexApplication.appContext.getString(R.string.init_new_hdd);
    /**
     * btn_next_init_hard_disk compares the next button's text with this string to choose its path,
     * so if it equalled initText the format path could never be taken.
     */
    private String nextText = RalleRexApplication.appContext.getString(R.string.global_next);

    private MyFixHeightListView hardDiskListView;
    private TextView proMessageView, nextButtonView, errorMessageView;

    private LinearLayout initHddSucceedLayout;
    private View initHddProLayout, initHddLayout, findProLayout, noFindHardDiskLayout, initHddErrorLayout;

    private HardDiskAdapter hardDiskAdapter;

    /**
     * Read from the "canBack" extra, defaulting to false; while it is false and no fragment is
     * shown, the back key does nothing.
     */
    private boolean canBack;
    private int mode;

    private FragmentManager fragmentManager;

    private LinearLayout noFindLayout, refreshFindLayout, refreshLoadingLayout;

    LinearLayout mainDataLoadingLayout;

    int scanCount;

    /**
     * Created in initViews and passed to HardDiskAdapter; selection lives in each bean's flag, and
     * reloadHardDiskList clears the list before every request.
     */
    List<HardDiskBean> hardDiskList;

    private BindBoxProFragment initBindBoxFragment;
    private MediaType octetStreamType = MediaType.parse("application/octet-stream");

    int counter = 0;

    /**
     * onCreate reads the "canBack" extra set here and defaults it to false when absent.
     */
    public static Intent createIntent(Context context, boolean canBack) {
        Intent intent = new Intent(context, CheckProNewHddActivity.class);
        intent.putExtra("canBack", canBack);
        return intent;
    }

    /**
     * Passed to SsdpBoxManager.connect by startConnectivityCheck; onDestroy sets this field to
     * null.
     */
    SsdpBoxManager.ConnectCallback connectivityListener = new ConnectivityCheckListener(this);

    /**
     * Built during activity construction on the main thread, so messages sent from other threads
     * are handled on the UI thread. Codes 20 and 5 only pick a toast text; the step after the
     * switch shows it and goes to MainActivity. Returning false lets Handler.handleMessage run as
     * well.
     */
    Handler handler = new Handler(msg -> {
        int what = msg.what;
        int stringRes = -1;

        switch (what) {
            case 0:
                // The text is stored by buildErrorMessage under "msg"; if that entry is missing,
                // the dialog shows an empty message.
                showErrorDialog(msg.getData().getString("msg", ""));
                break;
            case 22:
                // While this activity is in the background, it stays open and shows the success
                // layout, whose button sends 22 again. In front it opens MainActivity with
                // refreshFragmentDynamic and finishes.
                if (!(RalleRexApplication.currentActivity instanceof CheckProNewHddActivity)) {
                    LogUtil.debug(TAG + " 后台不可跳转 ");
                    mainDataLoadingLayout.setVisibility(View.GONE);
                    initHddSucceedLayout.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.debug(TAG + " 前台跳转 ");

                    Intent intent = new Intent(CheckProNewHddActivity.this, MainActivity.class);
                    intent.putExtra("refreshFragmentDynamic", true);
                    startActivity(intent);
                    LogUtil.debug(TAG + "startLoginBox onSuccess");
                    finish();
                }


                break;


            case 20: // 登录盒子失败
                stringRes = R.string.login_login_fail;
                break;
            case 5:
                stringRes = R.string.login_login_success;
                break;
            case 6:
                loadHardDiskInfo();
                break;
            case 7:
                scanHardDisks();
                break;
            // Both codes show the disk list; updateHardDiskView uses the code to pick the label,
            // with 10 giving initText and 11 giving nextText.
            case 10:
            case 11:
                findProLayout.setVisibility(View.VISIBLE);
                noFindHardDiskLayout.setVisibility(View.GONE);
                updateHardDiskView(what);
                break;
            case 9:
                retryConnectivity();
                break;
            case 12://没有找到硬盘布局
                findProLayout.setVisibility(View.GONE);
                noFindHardDiskLayout.setVisibility(View.VISIBLE);
                noFindLayout.setVisibility(View.VISIBLE);
                refreshFindLayout.setVisibility(View.GONE);
                refreshLoadingLayout.setVisibility(View.GONE);
                break;
            // Same screen as code 12, but it shows the refresh action instead of the no-disk text.
            case 13:
                findProLayout.setVisibility(View.GONE);
                noFindHardDiskLayout.setVisibility(View.VISIBLE);
                noFindLayout.setVisibility(View.GONE);
                refreshFindLayout.setVisibility(View.VISIBLE);
                refreshLoadingLayout.setVisibility(View.GONE);
                break;
        }

        // Reached only for codes 20 and 5, the only cases that set stringRes.
        if (stringRes != -1) {
            showToast(stringRes);
            goToMainActivity();
        }
        return false;
    });


    /**
     * Writes the number of all listed disks, not the number selected, into the message; with three
     * disks in hardDiskList the format string gets 3.
     */
    private void updateHardDiskView(int what) {

        hardDiskAdapter.notifyDataSetChanged();

        String message = String.format(getString(R.string.find_new_hard_disk_need_init_space),
                hardDiskList.size());
        proMessageView.setText(message);

        nextButtonView.setText(what == 10 ? initText : nextText);
    }

    private void startConnectivityCheck() {
        LogUtil.debug(TAG + "  checkBoxConnectivity  开始检测网络");
        SsdpBoxManager.getInstance().connect(true, connectivityListener);
    }

    private void scanHardDisks() {
        ApiClient.scanHardDisks(new HardDiskScanCallback(this));
    }

    /**
     * Returns is_partition of the first flagged disk in list order; when nothing is flagged it
     * returns the clicked disk's own value, so the first pick always passes the check in
     * onItemClick.
     */
    private int getSelectedPartitionType(HardDiskBean currentHardDisk) {
        int curType = currentHardDisk.getIs_partition();

        for (HardDiskBean hardDiskBean : hardDiskList) {
            if (hardDiskBean.isFlag()) {
                return hardDiskBean.getIs_partition();
            }
        }
        return curType;
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.global_error);
        builder.setMessage(message);
        // The confirm button only closes the dialog.
        builder.setPositiveButton(getString(R.string.global_confirm), (dialogInterface, i) -> {

        });
        builder.show();
    }

    /**
     * The adapter is not notified here, so the view can still show the old rows until the list
     * callback refreshes it.
     */
    void reloadHardDiskList() {
        hardDiskList.clear();
        ApiClient.getHardDiskList(new HardDiskListCallback(this));
    }

    /**
     * Keeps list order; returns an empty list when no disk is flagged.
     */
    private List<HardDiskBean> getFlaggedHardDisks() {
        List<HardDiskBean> selectedHardDisks = new ArrayList<>();
        for (HardDiskBean hardDisk : hardDiskList) {
            if (!hardDisk.isFlag()) {
                continue;
            }
            selectedHardDisks.add(hardDisk);
        }
        return selectedHardDisks;
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Must run before reloadHardDiskList, which fills the hardDiskList created here. The back
     * arrow goes through onBackPressed, while back_quit_pro and back_quit both log out through
     * exitToWelcome.
     */
    private void initViews() {
        hardDiskList = new ArrayList<>();
        initHddProLayout = findViewById(R.id.ll_initHdd_pro);
        findProLayout = findViewById(R.id.find_pro_layout);
        noFindHardDiskLayout = findViewById(R.id.ll_no_find_hard_disk);

        proMessageView = findViewById(R.id.tv_pro_message);
        nextButtonView = findViewById(R.id.tv_next_initNewHdd);

        initHddLayout = findViewById(R.id.ll_initHdd);
        initHddErrorLayout = findViewById(R.id.ll_initHdd_error);
        errorMessageView = findViewById(R.id.tv_err_msg);
        initHddSucceedLayout = findViewById(R.id.ll_initHdd_succeed);
        findViewById(R.id.tv_initHdd_succeed).setOnClickListener(this);

        hardDiskListView = findViewById(R.id.lv_hard_disk);
        hardDiskAdapter = new HardDiskAdapter(this, hardDiskList);
        hardDiskListView.setAdapter(hardDiskAdapter);
        hardDiskListView.setOnItemClickListener(this);

        findViewById(R.id.back_quit).setOnClickListener(this);
        findViewById(R.id.tv_reInit).setOnClickListener(this);
        findViewById(R.id.ib_back_).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.back_quit_pro).setOnClickListener(v -> exitToWelcome());
        findViewById(R.id.ib_main_data_loading_back).setOnClickListener(this);

        mainDataLoadingLayout = findViewById(R.id.ll_main_data_loading);

        noFindLayout = findViewById(R.id.no_find_hard_disk_layout);
        refreshFindLayout = findViewById(R.id.refresh_find_hard_disk_layout);
        refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);

        findViewById(R.id.tv_check_refresh).setOnClickListener(this);
        findViewById(R.id.tv_refresh_disk_info).setOnClickListener(this);
    }


    final void checkLoginState() {
        // scanCount restarts at zero on every login check.
        scanCount = 0;

        String sessionId = AppPrefs.getSessionId(this);
        // "unknown" is the session id written by exitToWelcome, so a logged-out device runs
        // BoxLoginTask. Any other session id skips login and goes straight to message 22.
        if (sessionId.equals("unknown")) {
            AsyncExecutor.getInstance().execute(new BoxLoginTask(this));
        } else {
            handler.sendEmptyMessage(22);
        }
    }


    /**
     * Logs the user out: broadcasts "closeAll", deletes cached beans and resets the database, then
     * opens WelcomeActivity and finishes this one.
     */
    @SuppressLint("CommitPrefEdits")
    private void exitToWelcome() {
        Intent intent = new Intent();
        intent.setAction("closeAll");
        this.sendBroadcast(intent);
        ObjectFileStore.deleteCachedBeans();
        StorageDatabase.getInstance().resetData();
        // Resetting the session id to "unknown" makes the next checkLoginState log in again
        // instead of reusing the previous session.
        AppPrefs.setSessionId(this, "unknown");
        BaseActivity.startActivitySafely(this, WelcomeActivity.class);
        finish();
    }

    /**
     * The progress layout is shown before the call; onScanFailed hides it again if init fails.
     */
    public void startInitHardDisks(int partitionType, List<HardDiskBean> selectedHardDisks) {
        initHddProLayout.setVisibility(View.VISIBLE);
        ConnectManager.getInstance().initHardDisks(partitionType, selectedHardDisks, this);

    }

    /**
     * Called only after the user accepts both format dialogs.
     */
    public interface FormatConfirmListener {
        void onConfirm();
    }

    /**
     * Second confirmation. Cancel has no listener, so it only dismisses, and a null
     * FormatConfirmListener makes the format button do nothing.
     */
    public void showCleanAgainDialog(FormatConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.init_new_hdd);
        builder.setMessage(R.string.init_new_hdd_clean_again);
        builder.setNegativeButton(R.string.global_cancel, null);
        builder.setPositiveButton(R.string.format, (dialog, which) -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        builder.show();
    }

    /**
     * First of two format confirmations; its format button opens showCleanAgainDialog with the
     * same listener instead of formatting.
     */
    public void showCleanDialog(FormatConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.init_new_hdd);
        builder.setMessage(R.string.init_new_hdd_clean);
        builder.setNegativeButton(R.string.global_cancel, null);
        builder.setPositiveButton(R.string.format, (dialog, which) -> {
            showCleanAgainDialog(listener);
        });
        builder.show();
    }

    /**
     * An empty selection stops here with a toast. Button text equal to nextText opens
     * HardDiskCheckFragment over find_pro_layout on the back stack, so back removes it; any other
     * text leads through two dialogs to formatting.
     */
    public void btn_next_init_hard_disk(View view) {
        boolean isInitHardDisk = nextButtonView.getText().toString().equals(nextText);
        List<HardDiskBean> selectedHardDisks = getFlaggedHardDisks();

        if (selectedHardDisks.size() == 0) {
            showToast(R.string.please_select_hard_disk);
            return;
        }

        if (isInitHardDisk) {
            HardDiskCheckFragment hardDiskCheckFragment = HardDiskCheckFragment.newInstance(selectedHardDisks);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("ProCheckHardDiskFragment");
            transaction.add(R.id.find_pro_layout, hardDiskCheckFragment);
            transaction.commit();
        } else {
            showCleanDialog(() -> {
                // Only the first selected disk sets the type: getPartition true gives 3, false
                // gives 1. When onItemClick set the label, initText means exactly one disk with
                // getPartition true, so that case yields 3.
                int partitionType = selectedHardDisks.get(0).getPartition() ? 3 : 1;
                startInitHardDisks(partitionType, selectedHardDisks);
            });
        }

    }

    /**
     * Only a regained connection starts a connectivity check; a lost one is ignored.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (connected) {
            startConnectivityCheck();
        }
    }

    /**
     * The error is posted to the handler, so the dialog is shown through message code 0.
     */
    @Override
    public void onScanFailed(String errorMsg) {
        initHddProLayout.setVisibility(View.GONE);
        handler.sendMessage(buildErrorMessage(errorMsg));
    }

    /**
     * Unlike startConnectivityCheck, each retry passes a new RetryConnectivityListener rather than
     * the shared connectivityListener.
     */
    public void retryConnectivity() {
        SsdpBoxManager.getInstance().connect(true, new RetryConnectivityListener(this));
    }

    public void loadHardDiskInfo() {
        ApiClient.getHardDiskInitStatus(new HardDiskInitStatusCallback(this));
    }

    public void refreshDeviceInfo() {
        AsyncExecutor.getInstance().execute(new RefreshDeviceInfoTask(this));
    }

    /**
     * Pairs with handler code 0, which reads the "msg" entry stored here.
     */
    public Message buildErrorMessage(String errorMsg) {
        LogUtil.debug(TAG + "  getErrorMsg:" + errorMsg);
        Message message = new Message();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("msg", errorMsg);
        message.setData(bundle);
        return message;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.debug(TAG + " onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
    }

    /**
     * With any fragment present, back is handled by the fragment stack, except while
     * initBindBoxFragment is on top, when it is swallowed.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments.size()  > 0){
            LogUtil.debug(TAG + " onBackPressed fragments.size() > 0");
            Fragment topFragment = fragments.get(fragments.size() - 1);
            if (initBindBoxFragment != null && topFragment == initBindBoxFragment) {
                LogUtil.debug(TAG + " onBackPressed initBindBoxPro()");
            } else {
                LogUtil.debug(TAG + " onBackPressed ");

                super.onBackPressed();
            }
        } else if (canBack){
            LogUtil.debug(TAG + "onBackPressed finish");
            setResult(2);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_quit:
                exitToWelcome();
                break;
            case R.id.tv_initHdd_succeed:
                handler.sendEmptyMessage(22);
                break;
            // The success button and the loading screen's back button both re-run code 22, so the
            // foreground check happens again.
            case R.id.ib_main_data_loading_back:
                handler.sendEmptyMessage(22);
                break;
            case R.id.tv_check_refresh:
            case R.id.tv_refresh_disk_info:

                noFindLayout.setVisibility(View.GONE);
                refreshFindLayout.setVisibility(View.GONE);
                refreshLoadingLayout.setVisibility(View.VISIBLE);

                // The reload waits 5000 ms while the loading layout shows; onDestroy drops this
                // runnable if the activity closes first.
                handler.postDelayed(() -> {
                    reloadHardDiskList();
                }, 5000);


                break;
            // Returns from the error layout to the disk list without reloading it.
            case R.id.tv_reInit:
                findProLayout.setVisibility(View.VISIBLE);
                initHddErrorLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckeck_pro_new_hdd);

        mode = 0;
        canBack = getIntent().getBooleanExtra("canBack", false);

        fragmentManager = getSupportFragmentManager();

        initViews();
        // Requests the disk list as soon as the views exist.
        reloadHardDiskList();
    }

    @Override
    protected void onDestroy() {
        connectivityListener = null;
        // Drops every pending message and delayed runnable so none reaches views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        LogUtil.debug(TAG + "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        HardDiskBean curHardDisk = (HardDiskBean) hardDiskAdapter.getItem(position);

        int selectedPartitionType = getSelectedPartitionType(curHardDisk);
        int curPartitionType = curHardDisk.getIs_partition();

        // only disks of the same partition type as the current selection can be toggled
        if (selectedPartitionType != curPartitionType) {
            return;
        }

        hardDiskAdapter.toggleSelection(position);

        List<HardDiskBean> selectedHardDisks = getFlaggedHardDisks();

        // One selected disk with getPartition true gives initText; two selected disks, or one with
        // getPartition false, give nextText.
        boolean needInit = selectedHardDisks.size() == 1 && selectedHardDisks.get(0).getPartition();

        nextButtonView.setText(needInit ? initText : nextText);
    }

}
