/*
 * Shows one remote directory in an embedded FileListFragment and runs its multi-select toolbar.
 * onCreate reads the directory from the "FILE" extra that createIntent sets, adds the fragment,
 * and registers this activity as its callback. The fragment field is assigned only when the
 * fragment reports back through onFragmentLoaded, so the click and back handlers rely on that
 * callback having arrived. Edit mode lives in two places, the fragment's selection mode and the
 * toolbar: setEditMode changes both, and onSelectionModeChanged lets the fragment update the
 * toolbar alone.
 */
package com.rallerex.storage.activity.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.file.FileListFragment;
import com.rallerex.storage.fragment.filelist.model.FileBean;

public class File_ListViewActivity extends BaseActivity implements View.OnClickListener, FileListFragment.FragmentListener<FileListFragment> {
    private RelativeLayout backLayout;
    private TextView selectToggleText;
    private TextView selectAllText;
    private TextView titleText;
    private FileListFragment fileListFragment;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.tool_select:
                // The select-all label's own text holds the state. While it reads "select all", a
                // tap selects every item and flips the label. While it reads "deselect all", a tap
                // unselects and flips it back. Any other text makes the tap do nothing.
                if (selectAllText.getText().toString().equals(getString(R.string.global_select_all))) {
                    fileListFragment.selectAll();
                    selectAllText.setText(R.string.global_deselect_all);
                } else if (selectAllText.getText().toString().equals(getString(R.string.global_deselect_all))) {
                    fileListFragment.unselectAll();
                    selectAllText.setText(R.string.global_select_all);
                }
                break;
            case R.id.tool_tv1:
                // A tap enters edit mode only while the toggle reads "choose"; while it reads
                // "cancel", the same tap leaves edit mode.
                boolean enableSelection = selectToggleText.getText().toString().equals(getString(R.string.global_choose));
                setEditMode(enableSelection);
                break;
            default:
                break;
        }
    }

    /**
     * The toolbar is updated before the fragment, so both end up showing the same mode.
     */
    private void setEditMode(boolean enabled) {
        updateToolbarState(enabled);
        fileListFragment.setSelectionMode(enabled);
    }

    private void updateToolbarState(boolean isEditMode) {
        getSupportFragmentManager().getBackStackEntryCount();
        // In edit mode the toggle offers cancel, select-all appears and the back button hides;
        // leaving edit mode reverses all three.
        selectToggleText.setText(isEditMode ? R.string.global_cancel : R.string.global_choose);
        selectAllText.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        backLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);

    }

    private void initViews() {
        backLayout = findViewById(R.id.rl_back);
        selectToggleText = findViewById(R.id.tool_tv1);
        selectAllText = findViewById(R.id.tool_select);
        titleText = findViewById(R.id.title);
        backLayout.setOnClickListener(this);
        selectToggleText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        initViews();
        FileBean dir = (FileBean) getIntent().getSerializableExtra("FILE");
        // This is a local variable, not the field; the field is set later in onFragmentLoaded.
        FileListFragment fileListFragment = new FileListFragment();
        fileListFragment.setCurrentDir(dir);
        fileListFragment.setCallback(this);
        getSupportFragmentManager().beginTransaction().add(R.id.lv_container, fileListFragment).commit();


    }

    /**
     * The "FILE" key must match the one onCreate reads back.
     */
    public static Intent createIntent(Context context, FileBean dir) {
        Intent intent = new Intent(context, File_ListViewActivity.class);
        intent.putExtra("FILE", dir);
        return intent;
    }


    /**
     * Returns true when back was consumed, first by leaving selection mode and then by popping a
     * fragment; false tells onBackPressed to finish.
     */
    public boolean handleBackPress() {
        if (fileListFragment.isSelectionMode()) {
            setEditMode(false);
            return true;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            return getSupportFragmentManager().popBackStackImmediate();
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        if (!handleBackPress()) {
            finish();
        }
    }

    @Override
    public void onFragmentLoaded(FileListFragment fileListFragment) {
        this.fileListFragment = fileListFragment;
        if (this.fileListFragment == null) return;
        // Brings the toolbar in line with whatever selection mode the fragment already has.
        setEditMode(this.fileListFragment.isSelectionMode());
        String currentName = (fileListFragment).getCurrentDir().getFileName();
        // An empty or null directory name falls back to the main file title.
        if (TextUtils.isEmpty(currentName)) {
            currentName = getString(R.string.main_file_title);
        }

        titleText.setText(currentName);

    }

    @Override
    public void onSelectionModeChanged(boolean isEditMode) {
        updateToolbarState(isEditMode);
    }
}
