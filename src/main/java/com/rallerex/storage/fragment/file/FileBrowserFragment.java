/*
 * Hosts a FileListFragment under a toolbar, starting at a root directory with file id 1, and
 * drives it with choose/cancel, select-all, a category filter popup and a back button. The list
 * reports back through onFragmentLoaded and onSelectionModeChanged, and the toolbar then reshapes
 * itself. The fragment manager's back stack depth tells root from subdirectory: at the root the
 * filter is shown, and deeper down the back button replaces it. The chosen category is kept in
 * currentCategory and pushed to the list whenever it changes. Button labels double as state, since
 * onClick compares the current text to decide what a click does.
 */
package com.rallerex.storage.fragment.file;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.view.FilterPopupWindow;
import com.rallerex.storage.view.LoadingDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FileBrowserFragment extends BaseFragment implements View.OnClickListener,
        FileListFragment.FragmentListener<FileListFragment> {


    protected TextView chooseButton;
    protected TextView filterButton;
    private View rootView;
    private TextView selectAllButton;
    private TextView titleView;
    protected RelativeLayout backLayout;
    private ImageView arrowView;

    /**
     * Null until the first onFragmentLoaded. setSelectionMode, handleBack and onClick dereference
     * it, so they need a loaded list.
     */
    private FileListFragment listFragment;
    private FileCategory currentCategory = FileCategory.ALL;
    private FilterPopupWindow filterPopup;
    private LoadingDialog loadingDialog;


    /**
     * Each call builds a new popup anchored under the title's parent. The arrow points up while it
     * is open and turns back down on dismiss.
     */
    private void showFilterPopup() {
        filterPopup = new FilterPopupWindow(getActivity());
        final FilterPopupWindow popup = filterPopup;
        popup.showAsDropDown((View) titleView.getParent());
        arrowView.setImageResource(R.drawable.nav_filter_arrow_up);
        popup.setFilterSelectListener(new FilterPopupWindow.FilterSelectListener() {
            @Override
            public void onCategorySelected(FileCategory category) {
                currentCategory = category;
                filterButton.setText(category.getLabelResId());
                // A category whose label equals the "all" string is shown with the generic
                // file-category label instead, matching setFileCategory and onCreateView.
                if (filterButton.getText().equals(getString(R.string.transmission_all))) {
                    filterButton.setText(getString(R.string.file_category));
                }
                listFragment.applyFileType(category);
                popup.dismiss();
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setImageResource(R.drawable.nav_filter_arrow_down);
            }
        });
    }


    private void applySelectionMode(final boolean selectionMode) {
        // Example: in selection mode, choose reads "cancel", select-all shows, and filter and back
        // hide. Outside it at the root, only the filter shows. Outside it with one or more
        // back-stack entries, only the back layout shows.
        final boolean showBack = getFragmentManager().getBackStackEntryCount() > 0;
        chooseButton.setText(selectionMode ? R.string.global_cancel : R.string.global_choose);
        selectAllButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        filterButton.setVisibility(!selectionMode && !showBack ? View.VISIBLE : View.GONE);
        backLayout.setVisibility(!selectionMode && showBack ? View.VISIBLE : View.GONE);
        // isShown also depends on ancestors being visible, so the arrow follows whether the filter
        // is really on screen.
        arrowView.setVisibility(filterButton.isShown() ? View.VISIBLE : View.GONE);
    }


    /**
     * 初始化控件
     */
    protected void initViews(View view) {
        chooseButton = view.findViewById(R.id.tool_tv1);
        filterButton = view.findViewById(R.id.tool_tv2);
        selectAllButton = view.findViewById(R.id.tool_select);
        titleView = view.findViewById(R.id.title);
        backLayout = view.findViewById(R.id.rl_back);
        arrowView = view.findViewById(R.id.iv_arrow);

        arrowView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }


    /**
     * Pops the whole back stack at once so the list is at the root before the category applies.
     * The null checks allow calling this before the views or the list exist; the stored category
     * is then picked up in onCreateView.
     */
    public void setFileCategory(final FileCategory category) {
        if (getFragmentManager() != null) {
            while (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStackImmediate();
            }
            if (arrowView != null) {
                arrowView.setVisibility(View.VISIBLE);
            }
        }

        this.currentCategory = category;

        if (filterButton != null) {
            filterButton.setText(category != FileCategory.ALL ? category.getLabelResId() : R.string.file_category);
        }

        if (listFragment != null) {
            listFragment.applyFileType(category);
        }
    }


    @Override
    public void onFragmentLoaded(FileListFragment fragment) {
        // Callbacks arriving after this fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        this.listFragment = fragment;
        // Brings the toolbar in line with the selection mode of the list that just loaded.
        setSelectionMode(listFragment.isSelectionMode());

        String name = fragment.getCurrentDir().getFileName();
        // The root directory bean has no name, so the root falls back to the main title.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.main_file_title);
        }
        titleView.setText(name);
    }


    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        applySelectionMode(selectionMode);
    }


    public void setSelectionMode(boolean selectionMode) {
        applySelectionMode(selectionMode);
        listFragment.setSelectionMode(selectionMode);
    }


    /**
     * A disabled button is dimmed to half opacity. If this is called before the button is bound,
     * the exception is only logged.
     */
    public void setChooseEnabled(boolean enabled) {
        try {
            chooseButton.setClickable(enabled);
            chooseButton.setAlpha(enabled ? 1.0f : 0.5f);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * 返回上一级目录或关闭目录选择模式
     */
    public boolean handleBack() {
        if (listFragment.isSelectionMode()) {
            setSelectionMode(false);
            selectAllButton.setText(R.string.global_select_all);
            chooseButton.setClickable(true);
            chooseButton.setAlpha(1.0f);
            return true;
        }

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            chooseButton.setClickable(true);
            chooseButton.setAlpha(1.0f);
            return getFragmentManager().popBackStackImmediate();
        }

        return false;
    }


    /**
     * 工具栏点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_select:
                // The select-all label is the toggle's state: it selects all and flips to
                // "deselect all", and the reverse.
                if (selectAllButton.getText().toString().equals(getString(R.string.global_select_all))) {
                    listFragment.selectAll();
                    selectAllButton.setText(R.string.global_deselect_all);
                } else if (selectAllButton.getText().toString().equals(getString(R.string.global_deselect_all))) {
                    listFragment.unselectAll();
                    selectAllButton.setText(R.string.global_select_all);
                }
                break;
            case R.id.tool_tv1:
                // "Choose" enters selection mode; any other label means cancel, which leaves it
                // and resets select-all.
                if (chooseButton.getText().toString().equals(getString(R.string.global_choose))) {
                    setSelectionMode(true);
                } else {
                    setSelectionMode(false);
                    selectAllButton.setText(R.string.global_select_all);
                }
                break;
            case R.id.tool_tv2:
                showFilterPopup();
                break;
            case R.id.iv_arrow:
                // The arrow behaves the same as tapping the filter, which opens the popup.
                filterButton.performClick();
                break;
            case R.id.rl_back:
                handleBack();
                break;
            default:
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file, container, false);
        loadingDialog = DialogFactory.createCustomDialog(getContext());

        initViews(rootView);

        filterButton.setOnClickListener(this);
        filterButton.setText((currentCategory != null && currentCategory != FileCategory.ALL) ? currentCategory.getLabelResId() : R.string.file_category);

        // The root directory is identified only by file id 1.
        FileBean rootDir = new FileBean();
        rootDir.setFileId(1);

        FileListFragment fragment = new FileListFragment();
        fragment.setCurrentDir(rootDir);
        fragment.setFileType(currentCategory);
        fragment.setCallback(this);

        // The list is added only when the container is empty, so recreating this view does not
        // stack a second root list.
        if (getFragmentManager().findFragmentById(R.id.lv_container) == null) {
            getFragmentManager().beginTransaction().add(R.id.lv_container, fragment).commit();
        }

        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Read-storage permission is asked for once; a denial is not followed by another request.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else if (requestCode != 1) {
            // Any other request code asks for read-storage permission. A result for request
            // code 1 that is not granted or is empty does not ask again.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }
}
