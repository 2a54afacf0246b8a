/*
 * Runs the hard-disk preparation and box-binding screen: from the flags in the Intent it decides
 * whether the disk still needs formatting, the box still needs initializing, or both are done, and
 * polls DeviceSocketClient on new threads for each case. Formatting starts from a file-system or
 * partition fragment after confirmation dialogs, and its listener methods chain into uploading the
 * box package and then the SsdpBoxManager connectivity check. uiHandler dispatches integer message
 * codes to the binding, login and error steps, and the show* helpers post their view changes
 * through it. onDestroy drops all pending handler work.
 */
package com.rallerex.storage.activity.login.bindingProcess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.adapter.HddCheckAdapter;
import com.rallerex.storage.activity.login.QuitClickListener;
import com.rallerex.storage.activity.login.UpnpNoFoundBoxActivity;
import com.rallerex.storage.bean.BoxBindingRespBean;
import com.rallerex.storage.bean.HardDiskBean;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.bean.cHardDiskBean.FileSystemBean;
import com.rallerex.storage.bean.cHardDiskBean.PartitionBean;
import com.rallerex.storage.fragment.disk.FileSystemFragment;
import com.rallerex.storage.fragment.disk.PartitionFragment;
import com.rallerex.storage.fragment.bind.BindBoxProFragment;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.AsyncExecutor;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.DeviceUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.view.MyFixHeightListView;

import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.List;

public class CheckHddSocketActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , View.OnClickListener, DeviceSocketClient.HddFormatListener, DeviceSocketClient.BoxInitListener {

    View initHddProLayout, findProLayout;
    private ProgressBar refreshProgress;
    private TextView initHddMsgText,refreshErrorTitle,errorClickText, errorMessageText;
    private LinearLayout refreshErrorLayout, initHddErrorLayout;
    private View noHardDiskLayout;
    TextView proMessageText;
    private ImageButton backButton;
    private TextView errorMsgText;
    String TAG = "CheckHddSocketActivity : ";
    private FragmentManager fragmentManager;
    private String socketHost, deviceSerial;
    /**
     * Readiness flags taken from the launching Intent and overwritten by refreshDiskInfo;
     * checkHardDiskStatus branches on them.
     */
    private boolean hddFormatted, boxInitialized;
    private MediaType mediaType = MediaType.parse("application/octet-stream");
    int counter = 0;

    HddCheckAdapter hddCheckAdapter;
    List<HardDiskBean> hardDisks;
    BoxBindingRespBean boxBindingResp;
    private LoginRespBean loginResp;
    /**
     * Public and never assigned in this class; formatHardDisk dereferences selectedFileSystem and
     * formatSelectedPartition dereferences selectedPartition, so each must be non-null when its
     * dialog is confirmed.
     */
    public FileSystemBean selectedFileSystem;
    public PartitionBean selectedPartition;
    /**
     * Read from FLAG_IS_ALL_INIT with a default of true; within this class it is only logged.
     */
    public boolean initAll = true;
    private BindBoxProFragment smbPwdFragment;
    private FileSystemFragment fileSystemFragment;
    private PartitionFragment partitionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckeck_hdd_socket);
        // Marks the disk check as active; onDestroy clears the same flag, so the two calls must
        // stay paired.
        DeviceUtil.setHddCheckActive(this, true);
        socketHost = DeviceSocketClient.getInstance().getHost();
        LogUtil.debug(TAG + "socketHost : " + socketHost);
        loginResp = (LoginRespBean) getIntent().getSerializableExtra("bean");
        initAll = getIntent().getBooleanExtra("FLAG_IS_ALL_INIT", true);
        // May be null; getDeviceSerial falls back to the stored serial in that case.
        deviceSerial = getIntent().getStringExtra("deviceSN");
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        hddFormatted = intent.getBooleanExtra("isHddFormatted", false);
        boxInitialized = intent.getBooleanExtra("isBoxInitial", false);
        LogUtil.debug(TAG + "isHddFormatted ：" + hddFormatted + " , isBoxInitial : " + boxInitialized);
        LogUtil.debug("是否初始化全部：" + initAll);
        initViews();
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        findViewById(R.id.back_quit_pro).setOnClickListener(new QuitClickListener(this));

    }

    private void initViews() {
        // The same list object is handed to HddCheckAdapter and later cleared by refreshHardDisks.
        hardDisks = new ArrayList<>();
        initHddProLayout = findViewById(R.id.ll_initHdd_pro);
        findProLayout = findViewById(R.id.find_pro_layout);
        noHardDiskLayout = findViewById(R.id.ll_no_find_hard_disk);
        proMessageText = findViewById(R.id.tv_pro_message);
        errorMsgText = findViewById(R.id.tv_err_msg);
        MyFixHeightListView hardDiskList = findViewById(R.id.lv_hard_disk);
        hddCheckAdapter = new HddCheckAdapter(this, hardDisks);
        hardDiskList.setAdapter(hddCheckAdapter);
        hardDiskList.setOnItemClickListener(this);
        findViewById(R.id.tv_reInit).setOnClickListener(this);
        initHddMsgText = findViewById(R.id.tv_initHdd_msg);
        refreshErrorLayout = findViewById(R.id.refresh_error_layout);
        initHddErrorLayout = findViewById(R.id.ll_initHdd_error);
        findViewById(R.id.btn_format_hdd).setOnClickListener(this);
        findViewById(R.id.tv_select_partition).setOnClickListener(this);
        findViewById(R.id.tv_refresh_disk_info).setOnClickListener(this);
        refreshProgress = findViewById(R.id.pb_refresh_find_hard_disk_layout);
        refreshErrorTitle = findViewById(R.id.tv_refresh_error_title);
        errorClickText = findViewById(R.id.tv_errot_click);
        errorMessageText = findViewById(R.id.tv_error_message);
        // The first status check runs off the main thread as soon as the views are bound; the UI
        // changes it makes go through showLoading, which posts them to uiHandler.
        new Thread(this::checkHardDiskStatus).start();
    }

    private void refreshDiskInfo() {
        // The loading view is requested at once; the socket query waits 3000 ms on uiHandler and
        // then runs on a new thread so the socket call stays off the main thread.
        showLoading(getString(R.string.find_the_hard_disk_please_wait));
        uiHandler.postDelayed(() -> new Thread(() -> {
            DeviceSocketClient.DeviceInfo2 socketSearchResult = DeviceSocketClient.getInstance().getDeviceInfo();
            // A null result goes to the network-error state; otherwise the fresh flags replace the
            // Intent values and the status check is repeated.
            if (socketSearchResult != null) {
                hddFormatted = socketSearchResult.isHddFormatted();
                boxInitialized = socketSearchResult.isBoxInitialized();
                checkHardDiskStatus();
            } else {
                showNetworkError();
            }
        }).start(), 3000);
    }

    void queryBoxStatus() {
        // Same ConnectManager readiness check as loadBindingState, but the result goes to a
        // BoxQueryCallback.
        ConnectManager.getInstance().checkBoxReady(new BoxQueryCallback(this));
    }

    void checkBoxConnectivity() {
        LogUtil.debug(TAG + "checkBoxConnectivity  开始检测网络");
        // Reuses the single connectivityCallback field, unlike checkBoxConnection, which creates a
        // fresh ConnectionCheckCallback each time; onDestroy sets this field to null.
        SsdpBoxManager.getInstance().connect(true, connectivityCallback);
    }

    private SsdpBoxManager.ConnectCallback connectivityCallback = new ConnectivityCallback(this);

    private void checkHardDiskStatus() {
        // Three cases: both flags true goes straight to the connectivity check; hddFormatted false
        // polls format progress whatever boxInitialized holds; formatted but not initialized polls
        // init status. For example, hddFormatted true and boxInitialized false takes the last
        // branch.
        if (hddFormatted && boxInitialized) {
            LogUtil.debug(TAG + "checkHardDiskStatus 硬盘已就绪");
            checkBoxConnectivity();
        } else if (!hddFormatted) {
            LogUtil.debug(TAG + "checkHardDiskStatus 硬盘未格式化 检测进度");
            showLoading(getString(R.string.loading_please_wait));
            new Thread(() -> DeviceSocketClient.getInstance().query(new HddCheckCallback(this))).start();
        } else {
            LogUtil.debug(TAG + "checkHardDiskStatus 硬盘未初始化 检测进度");
            showLoading(getString(R.string.box_initializing));
            new Thread(() -> DeviceSocketClient.getInstance().checkBoxInitStatus(new HddInitCallback(this))).start();
        }
    }

    private void bindBox() {
        showLoadingWithMessage(getString(R.string.Binding_box));
        String account = AppPrefs.getAccountNumber(this);
        // boxBindingResp must already be set when message code 2 reaches the handler; the same
        // session key goes into the request and into BindCallback.
        String sessionKey = boxBindingResp.getSessionKey();
        BoxApi.registerDevice(DeviceIdProvider.getDeviceId(this)
                , sessionKey
                , boxBindingResp.getSessionKeySignatureStr()
                , boxBindingResp.getPasswordStr()
                , boxBindingResp.getPasswordSignatureStr()
                , boxBindingResp.getRemoteAccount()
                , boxBindingResp.getRemotePassword()
                , new BindCallback(this, sessionKey));

    }

    private void loadBindingState() {
        ConnectManager.getInstance().checkBoxReady(new BindStatusCallback(this));
    }

    private String getDeviceSerial() {
        // Uses the deviceSN extra and falls back to the stored serial only when the extra is null;
        // an empty string is kept as is.
        String sn = deviceSerial;

        if (null == sn) {
            sn = AppPrefs.getSerial(this);
        }

        LogUtil.debug(TAG + "  deviceSerial:" + sn);

        return sn;

    }

    private void showFileSystemOptions() {
        // Formatting needs at least one disk ticked in the adapter; otherwise only a toast
        // appears. The two offered file systems are fixed: ntfs with its boolean flag true and
        // ext4 with it false.
        if (hddCheckAdapter.getSelectedDisks().size() == 0) {
            showToastMessage(getString(R.string.please_select_hard_disk));
        } else {
            List<FileSystemBean> fileSystems = new ArrayList<>();
            fileSystems.add(new FileSystemBean("ntfs", "NTFS格式", "可被Windows电脑直接读写，但做NAS存储时，性能比较慢", true));
            fileSystems.add(new FileSystemBean("ext4", "EXT4格式", "只能在NAS系统内读写，Windows不能直接读取，但做NAS存储最稳定性能最快", false));
            showFileSystemFragment(fileSystems);
        }
    }

    private void showFileSystemFragment(List<FileSystemBean> fileSystems) {
        fileSystemFragment = FileSystemFragment.newInstance(fileSystems);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added over find_pro_layout and put on the back stack, so onBackPressed can pop it with
        // super.onBackPressed.
        transaction.addToBackStack("SelectPartitionFragment");
        transaction.add(R.id.find_pro_layout, fileSystemFragment);
        transaction.commit();
    }

    private void scanPartitions() {
        showLoading2();
        // The partition list comes from the same socket query used for the disk status, with the
        // result sent to PartitionScanCallback.
        new Thread(() -> DeviceSocketClient.getInstance().query(new PartitionScanCallback(this))).start();
    }

    void showPartitionFragment(List<PartitionBean> partitionBeans) {
        // Follows the same back-stack pattern and back-stack name as showFileSystemFragment.
        partitionFragment = PartitionFragment.newInstance(partitionBeans);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack("SelectPartitionFragment");
        transaction.add(R.id.find_pro_layout, partitionFragment);
        transaction.commit();
    }

    /**
     * Shows a dialog whose only button just dismisses it; handler code 0, built by
     * buildErrorMessage, leads here.
     */
    final void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.global_error);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.global_confirm), (dialog, which) -> {});
        builder.show();
    }

    void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Sets refreshFragmentDynamic to true for MainActivity; finish removes this screen from
        // the back stack.
        intent.putExtra("refreshFragmentDynamic", true);
        startActivity(intent);
        finish();
    }

    void goToNoBoxFound() {
        // Wrapped in runOnUiThread, so callers on worker threads can use it.
        runOnUiThread(() -> {
            startActivity(UpnpNoFoundBoxActivity.createIntent(this, AppPrefs.getDeviceId(this)));
            finish();
        });
    }

    void initBindBox() {
        showLoadingWithMessage(getString(R.string.prepare_Binding));
        String account = AppPrefs.getAccountNumber(this);
        String deviceId = DeviceIdProvider.getDeviceId(this);
        LogUtil.debug(account);
        LogUtil.debug(deviceId);
        // The loading message is requested before the prepare request starts; BindStartCallback
        // receives its result.
        ApiClient.prepareBind(account, deviceId, new BindStartCallback(this));
    }

    private void showBindBoxFragment() {
        LogUtil.debug(TAG + " initBindBoxType 未绑定,开始绑定");
        // Reached from handler code 8, so it runs on the main thread; showFindProLayout posts the
        // visibility switch, which takes effect on a later handler turn.
        showFindProLayout();
        // onBackPressed treats this fragment specially: backing out of it calls initBindBox
        // instead of popping it.
        smbPwdFragment = BindBoxProFragment.newInstance(getDeviceSerial());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack("InputSmbLocalPwdFragment");
        transaction.add(R.id.find_pro_layout, smbPwdFragment);
        transaction.commit();
    }

    void showFindProLayout() {
        // Hides the progress layout, the no-disk view and both error layouts, leaving only the
        // fragment container visible.
        uiHandler.post(() -> {
            initHddProLayout.setVisibility(View.GONE);
            noHardDiskLayout.setVisibility(View.GONE);
            refreshErrorLayout.setVisibility(View.GONE);
            initHddErrorLayout.setVisibility(View.GONE);
            findProLayout.setVisibility(View.VISIBLE);
        });
    }

    private void showNetworkError() {
        // Retry shows a checking message and re-queries the disk list through refreshHardDisks
        // rather than refreshDiskInfo.
        showErrorState(false
                , getString(R.string.network_exception_please_try_again)
                , ""
                , getString(R.string.check_again)
                , () -> {
                    showLoading(getString(R.string.checking_please_wait));
                    refreshHardDisks();
                });
    }

    private void checkBoxInitState() {
        ApiClient.getInitState(getDeviceSerial(), new InitStateCallback(this));

    }

    final void showLoading(String message) {
        // Posted because callers include worker threads, such as the one in refreshDiskInfo; it
        // hides the no-disk and both error layouts and shows the progress layout with the new
        // text.
        uiHandler.post(() -> {
            noHardDiskLayout.setVisibility(View.GONE);
            refreshErrorLayout.setVisibility(View.GONE);
            initHddErrorLayout.setVisibility(View.GONE);
            initHddProLayout.setVisibility(View.VISIBLE);
            initHddMsgText.setText(message);
        });
    }

    /**
     * With showProgressBar true only the spinner and title show; with it false the retry text
     * shows, and the message line shows only when errMessage is non-empty. For example, false with
     * an empty message shows the title and retry text only. A null retryCallback leaves the retry
     * text without effect.
     */
    final void showErrorState(boolean showProgressBar, String errTitle, String errMessage, String errButton, RetryCallback retryCallback) {
        uiHandler.post(() -> {
            noHardDiskLayout.setVisibility(View.GONE);
            initHddErrorLayout.setVisibility(View.GONE);
            initHddProLayout.setVisibility(View.GONE);
            refreshErrorLayout.setVisibility(View.VISIBLE);
            refreshProgress.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
            errorMessageText.setVisibility(!showProgressBar && !errMessage.isEmpty() ? View.VISIBLE : View.GONE);
            errorClickText.setVisibility(!showProgressBar ? View.VISIBLE : View.GONE);
            refreshErrorTitle.setText(errTitle);
            errorMessageText.setText(errMessage);
            errorClickText.setText(errButton);
            // The listener is replaced on every call, so only the latest retry action runs.
            errorClickText.setOnClickListener(v -> {
                if (retryCallback != null) {
                    retryCallback.onRetry();
                }
            });
        });
    }

    public void formatSelectedPartition() {
        // On confirm the partition fragment is popped first, then formatting starts with purpose
        // 11, the partition's own fstype, a list holding only its dev node, and ignoreWarnings
        // false.
        showUseSelectedPartitionDialog(() -> {
            if (partitionFragment != null) {
                onBackPressed();
            }
            initHddProLayout.setVisibility(View.VISIBLE);
            showLoading(getString(R.string.hdd_formatting));
            List<String> selectedDisks = new ArrayList<>();
            selectedDisks.add(selectedPartition.getDev_node());
            startFormatting(11, selectedPartition.getFstype(), selectedDisks, false);
        });
    }

    void bindWithCredentials(String account, String password, String sessionKey, String sessionKeySignature) {
        ApiClient.bindWithAccount(account, password, sessionKey, sessionKeySignature, new FormatResultCallback(this));
    }

    private void startFormatting(int socketPurpose, String fileSystem, List<String> diskNames, boolean ignoreWarnings) {
        LogUtil.debug(TAG + " startFormattingAndInitialize type : " + socketPurpose + " , fstype : " + fileSystem);
        // The activity itself is passed as the listener, so the outcome comes back through the
        // listener methods this class implements.
        new Thread(() -> DeviceSocketClient.getInstance().formatAndInitialize(socketPurpose, fileSystem, diskNames, ignoreWarnings, this)).start();
    }

    public void formatHardDisk() {
        // Whole-disk path: after two confirmations, every disk selected in the adapter is
        // formatted with the chosen file system, purpose 3 and ignoreWarnings true.
        showCleanFormatDialog(() -> {
            if (fileSystemFragment != null) {
                onBackPressed();
            }
            initHddProLayout.setVisibility(View.VISIBLE);
            showLoading(getString(R.string.hard_disk_formatting));
            startFormatting(3, selectedFileSystem.getName(), hddCheckAdapter.getSelectedDisks(), true);
        });
    }

    public void fetchBoxInfo() {
        BoxApi.getBoxInfo(new BoxInfoCallback(this));
    }

    final void refreshHardDisks() {
        // The list is emptied before the query starts; RefreshCallback receives the new result.
        hardDisks.clear();
        new Thread(() -> DeviceSocketClient.getInstance().query(new RefreshCallback(this))).start();
    }

    public void showUseSelectedPartitionDialog(FormatCallback formatCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.use_selected_partition);
        builder.setMessage(R.string.select_partition_description);
        builder.setNegativeButton(R.string.global_cancel, null);
        builder.setPositiveButton(R.string.use, (dialog, which) -> {
            if (formatCallback != null) {
                formatCallback.onConfirm();
            }
        });
        builder.show();
    }

    public void showCleanFormatDialog(FormatCallback formatCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.init_new_hdd);
        builder.setMessage(R.string.init_new_hdd_clean);
        builder.setNegativeButton(R.string.global_cancel, null);
        // The first confirmation does not format; it opens showInitNewHddDialog, so formatCallback
        // runs only after a second confirmation.
        builder.setPositiveButton(R.string.format,
                (dialog, which) -> {
                    showInitNewHddDialog(formatCallback);
        });
        builder.show();
    }

    public void showInitNewHddDialog(FormatCallback formatCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.init_new_hdd);
        builder.setMessage(R.string.init_new_hdd_clean_again);
        builder.setNegativeButton(R.string.global_cancel, null);
        builder.setPositiveButton(R.string.format,
                (dialog, which) -> {
                    if (formatCallback != null) {
                        formatCallback.onConfirm();
                    }
                });
        builder.show();
    }

    /**
     * what 0 routes the message to showErrorDialog through uiHandler; the text travels in the
     * Bundle under the key msg.
     */
    public Message buildErrorMessage(String msg) {
        LogUtil.debug(TAG + "  getErrorMsg:" + msg);
        Message uiMessage = new Message();
        uiMessage.what = 0;
        Bundle data = new Bundle();
        data.putString("msg", msg);
        uiMessage.setData(data);
        return uiMessage;
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity.
     * Returning false lets Handler.handleMessage run as well, and that does nothing here because
     * it is not overridden. Unknown codes are ignored.
     */
    Handler uiHandler = new Handler(msg -> {
        switch (msg.what) {
            case 0:
                String errMsg = msg.getData().getString("msg", "");

                showErrorDialog(errMsg);
                break;
            case 2:
                bindBox();
                break;
            case 5:
                showToast(R.string.login_login_success);
                goToMainActivity();
                break;
            case 6:
                fetchBoxInfo();
                break;
            case 7:
                loadBindingState();
                break;
            case 8:
                showBindBoxFragment();
                break;
            case 9:
                checkBoxConnection();
                break;
            case 12:
                noHardDiskLayout.setVisibility(View.VISIBLE);
                break;
            case 19:
                checkBoxInitState();
                break;
            case 20:
                showToast(R.string.login_login_fail);
                goToMainActivity();
                break;
            case 21:
                showNetworkError();
                break;
            default:
                break;
        }
        return false;
    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row only toggles its selection; showFileSystemOptions later reads the selected
        // disks.
        hddCheckAdapter.toggleSelection(position);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_format_hdd:
                showFileSystemOptions();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.tv_reInit:
                // Only hides the init error layout; no new check is started.
                initHddErrorLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_select_partition:

                scanPartitions();
                break;
            case R.id.tv_refresh_disk_info:
                refreshDiskInfo();
                break;
        }
    }

    public void subscribeEvents() {
        // Runs EventCallback on AsyncExecutor instead of on a new Thread.
        AsyncExecutor.getInstance().execute(new EventCallback(this));
    }

    public void checkBoxConnection() {
        LogUtil.debug(TAG + "checkBoxConnection 开始检测网络");
        SsdpBoxManager.getInstance().connect(true, new ConnectionCheckCallback(this));

    }

    public void setBackButtonVisible(boolean visible) {
        // Changes the view directly, so it must be called on the main thread.
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void uploadBoxPackage() {
        // Waits 2000 ms on uiHandler, then calls initBox on a new thread; because onDestroy
        // removes all handler callbacks, the wait is cancelled if the screen closes first.
        uiHandler.postDelayed(() -> new Thread(() -> DeviceSocketClient.getInstance().initBox(new SocketSearchCallback(this))).start(), 2000);
    }

    @Override
    public void onHddFormatSuccess(boolean success) {

        LogUtil.debug(TAG + " onHddFormatSuccess isHddFormat:" + success);
        // A false result is only logged and leaves the UI as it is; onBoxInitialSuccess handles
        // false the same way.
        if (success) {
            showLoading(getString(R.string.uploading_the_installation_package_please_wait));
            uploadBoxPackage();
        }
    }

    @Override
    public void onBoxInitialSuccess(boolean success) {
        LogUtil.debug(TAG + "onBoxInitalSuccess isBoxInital:" + success);
        if (success) {
            showLoading(getString(R.string.box_initialization_is_complete_waiting_for_connection));
            checkBoxConnectivity();
        }
    }

    @Override
    public void onHddFormatFailure(String errMsg, boolean isHdd) {
        LogUtil.debug(TAG + " onHddFormatFailure errMsg:" + errMsg + ", SocketHost :" + DeviceSocketClient.getInstance().getHost() + ", " + socketHost);
        // The failure is reported both as a dialog through handler code 0 and as the error layout,
        // whose confirm action re-reads device state through refreshDiskInfo; isHdd only chooses
        // the title.
        uiHandler.sendMessage(buildErrorMessage(errMsg));
        if (isHdd) {
            showErrorState(false
                    , getString(R.string.hard_drive_format_failed)
                    , errMsg, getString(R.string.global_confirm)
                    , () -> refreshDiskInfo());

        } else {
            showErrorState(false
                    , getString(R.string.failed_to_use_selected_partition)
                    , errMsg, getString(R.string.global_confirm)
                    , () -> refreshDiskInfo());
        }
    }

    @Override
    public void onBoxInitialFailure(String errMsg) {
        LogUtil.debug(TAG + "onBoxInitalFailure errMsg:" + errMsg + ", SocketHost :" + DeviceSocketClient.getInstance().getHost() + ", " + socketHost);
        // Retry repeats only the package upload, not the formatting.
        showErrorState(false
                , getString(R.string.box_initialization_failed)
                , errMsg
                , getString(R.string.reinitialize)
                , () -> {
                    showLoading(getString(R.string.uploading_the_installation_package_please_wait));
                    uploadBoxPackage();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG + " onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
        // Only request 7 with result 8 restarts binding; other results are just logged.
        if (requestCode == 7 && resultCode == 8) {
            initBindBox();
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (fragments.size() > 0) {
            LogUtil.debug(TAG + " onBackPressed fragments.size() > 0");
            // The last entry of getFragments is taken as the top fragment.
            Fragment currentFragment = fragments.get(fragments.size() - 1);
            // The bind fragment is not popped: backing out of it starts initBindBox again.
            if (this.smbPwdFragment != null && currentFragment == this.smbPwdFragment) {
                LogUtil.debug(TAG + " onBackPressed initBindBox()");
                initBindBox();
            } else if (this.fileSystemFragment != null && currentFragment == this.fileSystemFragment) {
                LogUtil.debug(TAG + " onBackPressed selectFileSystemFragment");
                super.onBackPressed();
            } else if (this.partitionFragment != null && currentFragment == this.partitionFragment) {
                super.onBackPressed();
                LogUtil.debug(TAG + " onBackPressed selectPartitionFragment");
            }
        } else {
            LogUtil.debug(TAG + "onBackPressed finish");
            // With no fragments, back behaves as usual and closes the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages drops the delayed posts from refreshDiskInfo and
        // uploadBoxPackage and any queued codes; the active flag set in onCreate is cleared after
        // that.
        connectivityCallback = null;
        uiHandler.removeCallbacksAndMessages(null);
        DeviceUtil.setHddCheckActive(this, false);
        LogUtil.debug(TAG + "onDestroy");
        super.onDestroy();
    }

    // Invoked when the user confirms a format or partition dialog
    public interface FormatCallback {
        void onConfirm();
    }

    // Invoked when the button of the error state is tapped
    public interface RetryCallback {
        void onRetry();
    }
}
