/*
 * Starts from an intent built by createIntent, whose parcelable DeviceInfo gives the uuid for a
 * listing request on the root path. Once the reply's "folder" object parses, a global update runs.
 * Only after that update ends, failed or not, does the main thread dismiss the loading dialog and
 * show the folder in the root fragment. A request or parse error shows a toast and closes the
 * activity. Toolbar clicks toggle choose mode and select-all on the root fragment, deciding by the
 * text the labels currently show.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentTransaction;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.fragment.file.FileListFragment;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses a device's files from the root path "/" in a FileListFragment, with a choose mode
 * toggled from the toolbar. fragmentStack tracks browsed fragments; back closes the folder opened
 * last.
 */
public class MeDevicesSelectActivity extends BaseActivity implements View.OnClickListener {
    private TextView selectTextView;
    private TextView selectAllTextView;
    private FrameLayout fragmentContainer;
    private Button confirmButton;
    private RelativeLayout backLayout;
    private boolean isSelecting = false;
    LoadingDialog loadingDialog;
    FileListFragment fileFragment;
    /**
     * Created on the main thread, so work posted from the request callbacks runs there.
     */
    Handler handler = new Handler();
    public DeviceInfo deviceInfo;
    /**
     * Holds the root fragment from initViews onward; pushFragment and popFragment add and drop
     * entries at its end.
     */
    private List<FileListFragment> fragmentStack = new ArrayList<>();

    /**
     * The extra key here must match the one loadDeviceInfo reads.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, MeDevicesSelectActivity.class);
        intent.putExtra("DEVICE_INFO", deviceInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_layout);
        // initViews must run first: it creates loadingDialog, which loadDeviceInfo shows, and the
        // root fragment that showFiles uses.
        initViews();
        loadDeviceInfo();
    }

    /**
     * One flag drives four views: choosing shows the cancel label, select-all and confirm, and
     * hides back; leaving choose mode reverses each of these.
     */
    private void updateSelectUi(boolean isSelecting) {
        selectTextView.setText(isSelecting ? R.string.global_cancel : R.string.global_choose);
        selectAllTextView.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
        backLayout.setVisibility(isSelecting ? View.GONE : View.VISIBLE);
        confirmButton.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
    }

    private void loadDeviceInfo() {
        // loadFileList reads the uuid from this object, so the activity needs createIntent's
        // extra.
        deviceInfo = getIntent().getParcelableExtra("DEVICE_INFO");
        LogUtil.debug("MeDevicesSelectActivity_xx" + deviceInfo);
        loadingDialog.show();
        loadFileList();
    }

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        fragmentContainer = findViewById(R.id.lv_container);
        selectTextView = findViewById(R.id.tool_tv1);
        selectTextView.setOnClickListener(this);
        selectAllTextView = findViewById(R.id.tool_select);
        selectAllTextView.setOnClickListener(this);
        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_confirm);

        fileFragment = new FileListFragment();
        fragmentStack.add(fileFragment);
    }

    /**
     * Shows the device's folder, as the app's copy of the box's files (brought up to date first)
     * holds it, in the root fragment.
     */
    private void showFiles(FileBean folder) {
        // show file list
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fileFragment.setCurrentDir(folder);
        // The first call adds the fragment to lv_container; later calls reuse that same instance
        // and only show it, with its directory already reset above.
        if (fileFragment.isAdded()) {
            transaction.show(fileFragment);
        } else {
            transaction.add(R.id.lv_container, fileFragment);
        }
        transaction.commit();
    }

    public void pushFragment(FileListFragment fileListFragment) {
        fragmentStack.add(fileListFragment);
    }

    public void setSelectMode(boolean selectMode) {
        updateSelectUi(selectMode);
        // Only the root fragment, fileFragment, has its selection mode changed here.
        fileFragment.setSelectionMode(selectMode);
    }

    public void loadFileList() {
        // Lists the root path "/" of the device; both outcomes finish their UI work on the main
        // thread through handler.
        ApiClient.getFileList(deviceInfo.getUuid(), "/", new ApiCallback() {
            @Override
            protected void onError(int errCode) {
                handler.post(() -> {
                    loadingDialog.dismiss();
                    MeDevicesSelectActivity.this.showToastMessage(ApiCallback.describe(MeDevicesSelectActivity.this, errCode));
                    MeDevicesSelectActivity.this.finish();
                });
            }

            @Override
            protected void onSuccess() {
                FileBean folder;
                try {
                    // A reply without a parsable "folder" object goes to onError with -1, which
                    // shows a toast and finishes.
                    folder = FileBean.fromJson(new JSONObject(getResponse()).getJSONObject("folder"));
                } catch (JSONException e) {
                    onError(-1);
                    return;
                }
                GlobalUpdater.getInstance().startUpdate(new GlobalUpdater.UpdateCallback() {
                    @Override
                    public void onUpdateFinished(int fileCount) {
                        // fileCount is ignored; the folder parsed before the update is what gets
                        // shown.
                        handler.post(() -> {
                            loadingDialog.dismiss();
                            showFiles(folder);
                        });
                    }

                    @Override
                    public void onUpdateFailed(String errorMessage) {
                        // A failed update is treated as finished with zero files, so the folder
                        // still appears.
                        onUpdateFinished(0);
                    }
                });
            }
        });
    }

    public void popFragment() {
        // Removes the newest entry; on an empty list it does nothing.
        if (fragmentStack.size() != 0) {
            fragmentStack.remove(fragmentStack.size() - 1);
        }

    }

    @Override
    public void onBackPressed() {
        // A folder opened in the list stacks its fragment on the back stack; back closes the
        // top one, and only with none left does the activity handle the key.
        boolean canGoBack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        if (canGoBack) {
            LogUtil.debug("onBackPressed_xx——true" + canGoBack);
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            LogUtil.debug("onBackPressed_xx——false" + canGoBack);
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_tv1:
                // Choose mode is decided by the label's current text: the choose label enters it,
                // and any other text leaves it and resets the select-all label for next time.
                if (selectTextView.getText().toString().equals(getString(R.string.global_choose))) {
                    setSelectMode(true);
                } else {
                    setSelectMode(false);
                    selectAllTextView.setText(R.string.global_select_all);
                }
                break;
            case R.id.tool_select:
                // Alternates by label text: select-all marks every file and flips the label to
                // deselect-all, and deselect-all does the reverse; any other text does nothing.
                if (selectAllTextView.getText().toString().equals(getString(R.string.global_select_all))) {
                    fileFragment.selectAll();
                    selectAllTextView.setText(R.string.global_deselect_all);
                } else if (selectAllTextView.getText().toString().equals(getString(R.string.global_deselect_all))) {
                    fileFragment.unselectAll();
                    selectAllTextView.setText(R.string.global_select_all);
                }
                break;
            case R.id.rl_back:
                // The back arrow acts like the system back key.
                onBackPressed();
                break;

        }
    }

}
