/*
 * Shows the transfer screen, where a two-segment control switches layout_expand between a
 * downloading-task list and a failed-task list. onCreate creates both fragments and places the
 * downloading one with replace, and each segment change hides shownFragment, shows or adds the
 * chosen fragment, then records it in shownFragment. The menu button opens a bottom sheet whose
 * clean item leads to a confirmation dialog, and confirming calls clearAll on whichever fragment
 * shownFragment holds. Back finishes the activity with result code 4080.
 */
package com.rallerex.storage.showMeTransferActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.showMeTransferActivity.download.DownloadingTaskFragment;
import com.rallerex.storage.showMeTransferActivity.download.FailedTaskFragment;
import com.rallerex.storage.view.SegmentControlView;

/**
 * 我的传输页面
 */
public class MeTransferActivity extends BaseActivity implements View.OnClickListener, SegmentControlView.OnSegmentChangedListener {

    ImageButton backButton;
    ImageButton menuButton;
    String[] options = {"重试失败项", "删除失败项"};
    private SegmentControlView segmentControl;
    private BaseFragment currentFragment;
    /**
     * The fragment now visible. It starts as the downloading fragment, is reassigned only after
     * the hide in onSegmentChanged, and is the one clear-all acts on; currentFragment is just the
     * one being switched to.
     */
    private BaseFragment shownFragment;
    private Dialog menuDialog;
    private FailedTaskFragment failedFragment;
    private DownloadingTaskFragment downloadingFragment;

    private void initViews() {
        segmentControl = findViewById(R.id.sc);
        segmentControl.setOnSegmentChangedListener(this);
        backButton = findViewById(R.id.me_transfer_back);
        menuButton = findViewById(R.id.transfer_menu);
        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void showClearConfirmDialog() {
        new AlertDialog.Builder(MeTransferActivity.this)
                .setIcon(null)
                .setMessage("确定清空全部任务？")
                .setPositiveButton(R.string.global_cancel, null)
                .setNegativeButton(R.string.global_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the two known fragment types are cleared; any other value
                                // does nothing.
                                if (shownFragment instanceof FailedTaskFragment) {
                                    ((FailedTaskFragment) shownFragment).clearAll();
                                } else if (shownFragment instanceof DownloadingTaskFragment) {
                                    ((DownloadingTaskFragment) shownFragment).clearAll();
                                }

                            }
                        })
                .show();
    }

    private void showMenuDialog() {
        // Built once on first use and reused. The clean item goes through onClick, which dismisses
        // this sheet before the confirmation dialog appears.
        if (menuDialog == null) {
            menuDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View menuView = getLayoutInflater().inflate(R.layout.transfer_dialog, null);
            menuDialog.getWindow().setGravity(Gravity.BOTTOM);
            menuDialog.setContentView(menuView);
            menuView.findViewById(R.id.tv_clean_task).setOnClickListener(this);
            menuView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
            });
        }
        menuDialog.show();
    }

    @Override
    public void onSegmentChanged(int newIndex) {
        // Index 0 selects the downloading list, and every other index selects the failed list.
        currentFragment = (newIndex == 0 ? downloadingFragment :
                failedFragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // Both branches hide the previous fragment first. A fragment not yet added goes into
        // layout_expand, and that can only be the failed list, since onCreate already placed the
        // downloading one.
        if (currentFragment.isAdded()) {
            beginTransaction.hide(shownFragment);
            beginTransaction.show(currentFragment);
        } else {
            beginTransaction.hide(shownFragment);
            beginTransaction.add(R.id.layout_expand, currentFragment);
        }
        // commit runs later, but shownFragment is updated right away, so the next switch hides the
        // right fragment even before this transaction is applied.
        beginTransaction
                .commit();
        shownFragment = currentFragment;
    }

    @Override
    public void onBackPressed() {
        setResult(4080);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_transfer_back:
                onBackPressed();
                break;
            case R.id.transfer_menu:
                showMenuDialog();
                break;
            case R.id.tv_clean_task:
                menuDialog.dismiss();
                showClearConfirmDialog();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_transfer);
        failedFragment = new FailedTaskFragment();
        downloadingFragment = new DownloadingTaskFragment();
        // Must be set before any segment change, because onSegmentChanged hides shownFragment in
        // both branches.
        shownFragment = downloadingFragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_expand, shownFragment).commit();
        initViews();

    }
}
