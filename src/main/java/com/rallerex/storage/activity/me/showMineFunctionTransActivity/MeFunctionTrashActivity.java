/*
 * Shows the trash list inside a screen with a back button and a choose/cancel toggle. initViews
 * builds a TrashFragment for a FileBean with id 0, attaches it, then registers this activity as
 * its listener. The choose button's label is the only record of the current mode. A click reads
 * the label, and toggleSelectMode sets both the label and the fragment's edit mode. The fragment
 * reports loading and selection-mode changes back through the listener callbacks, which bring the
 * label back in line.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.file.FileListFragment;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.me.TrashFragment;

public class MeFunctionTrashActivity extends BaseActivity implements View.OnClickListener, FileListFragment.FragmentListener<TrashFragment> {
    private ImageButton                            backButton;
    private TextView chooseButton;
    private TrashFragment              trashFragment;
    private FragmentManager                        fragmentManager;

    private void initViews() {
        backButton = findViewById(R.id.ib_back);
        chooseButton = findViewById(R.id.tv_choose);
        backButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();

        FileBean fileBean = new FileBean();
        fileBean.setFileId(0);
        TrashFragment fileListFragment = new TrashFragment(fileBean);
        trashFragment = fileListFragment;

        // commitNow attaches the fragment synchronously, so it is in place before setFileListFragmentListener runs
        // and before any click reaches trashFragment.
        fragmentManager.beginTransaction()
                .add(
                        R.id.fragment_container,
                        fileListFragment
                ).commitNow();

        fileListFragment.setFileListFragmentListener(this);
    }

    private void toggleSelectMode(boolean enabled) {
        updateChooseLabel(enabled);
        trashFragment.setEditMode(enabled);
    }

    /**
     * Adopts the fragment that reports itself loaded as the held reference. It then reapplies that
     * fragment's own edit state to both the label and the fragment. A null argument is ignored.
     */
    @Override
    public void onFragmentLoaded(TrashFragment fileListFragment) {
        if (fileListFragment != null) {
            trashFragment = fileListFragment;
            toggleSelectMode(trashFragment.isEditing());
        }
    }

    /**
     * Only the label changes here, because the fragment has already switched mode itself.
     */
    @Override
    public void onSelectionModeChanged(boolean enabled) {
        updateChooseLabel(enabled);
    }

    /**
     * Besides the label, this asks the fragment to refresh its trash state. An exception from that
     * refresh is printed and swallowed, so the label change still stands.
     */
    public void updateChooseLabel(boolean isEditing) {
        chooseButton.setText(isEditing ? R.string.global_cancel : R.string.global_choose);
        try {
            trashFragment.updateTrashState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE removes the button from layout entirely rather than just hiding it.
     */
    public void setChooseVisible(boolean visible) {
        try {
            chooseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == chooseButton) {
            // The label doubles as the mode flag. Text equal to the "choose" string means the
            // click enters edit mode; any other text, such as the cancel string, leaves it.
            boolean isChoose = chooseButton.getText().toString().equals(
                    getString(R.string.global_choose)
            );
            toggleSelectMode(isChoose);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_function_trash);
        // Must follow setContentView, since initViews looks up views in that layout.
        initViews();
    }
}
