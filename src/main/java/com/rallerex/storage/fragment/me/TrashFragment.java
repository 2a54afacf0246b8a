/*
 * Shows the trash list of one folder in a pull-to-refresh list and lets the user restore or
 * permanently delete entries. This can be done per item through the adapter's buttons, or in
 * batches in select mode with the bottom buttons. Loading, restoring and deleting all go through a
 * TransferPresenter. Its results come back through the MineTransView callbacks, which rewrite the
 * shared files list and clear selectedFiles. When the host is MeFunctionTrashActivity, the
 * fragment also tells it whether its choose control should show and which label it should use.
 */
package com.rallerex.storage.fragment.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.storage.BaseFragment;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.MeFunctionTrashActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.view.MineTransView;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.view.adapter.TrashListAdapter;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.presenter.TransferPresenter;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.presenter.TransferPresenterImpl;
import com.rallerex.storage.fragment.file.FileListFragment;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint warning is suppressed because the fragment is built through a constructor that takes
 * the folder, not through a no-argument constructor and an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class TrashFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MineTransView, TrashListAdapter.TrashItemListener {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TrashListAdapter adapter;
    private View progressLayout;
    private View tipView;
    private Button leftButton;
    private Button rightButton;
    private View bottomLayout;
    private TrashFragment owner;
    /**
     * Told when this fragment attaches; it must be set through setFileListFragmentListener before
     * attach, or onAttach skips the notification.
     */
    private FileListFragment.FragmentListener<TrashFragment> fragmentRegistry;
    /**
     * The same list object is handed to the adapter, so it is only changed in place and each
     * change is followed by notifyDataSetChanged.
     */
    private List<FileBean> files = new ArrayList<>();
    /**
     * Entries the next restore or delete acts on. It is built by item clicks, selectAll or the
     * per-item buttons, and cleared by setEditMode and by every presenter callback.
     */
    private List<FileBean> selectedFiles = new ArrayList<>();
    private TransferPresenter presenter;
    private FileBean folder;
    private View footerView;
    private TextView footerText;

    public TrashFragment(FileBean folderBean) {
        // The folder whose trash is listed; its file id is sent with every load request.
        this.folder = folderBean;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (fragmentRegistry != null) {
            fragmentRegistry.onFragmentLoaded(this);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (fragmentRegistry != null) {
            fragmentRegistry.onFragmentLoaded(owner);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressLayout = view.findViewById(R.id.layout_progress);
        progressLayout.setVisibility(View.GONE);

        refreshLayout = view.findViewById(R.id.xrefreshview);
        listView = view.findViewById(R.id.lv);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadFiles();
            }
        });

        // Load-more is off because each request asks for the whole list: offset 0, count
        // Integer.MAX_VALUE.
        refreshLayout.setEnableLoadMore(false);

        bottomLayout = view.findViewById(R.id.layout_bottom);
        leftButton = view.findViewById(R.id.btn_left);
        rightButton = view.findViewById(R.id.btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        tipView = view.findViewById(R.id.tv_tip);

        adapter = new TrashListAdapter(getActivity(), files);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        showEmptyView();

        presenter = new TransferPresenterImpl(this, getActivity());
        // First load as soon as the presenter exists; pull-to-refresh repeats the same request
        // through loadFiles.
        presenter.loadRecycleList(folder.getFileId(),0, Integer.MAX_VALUE);
    }

    public void loadFiles() {
        presenter.loadRecycleList(folder.getFileId(), 0, Integer.MAX_VALUE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LogUtil.debug("on item click " + position);
        // Positions from files.size() up belong to the footer added by updateFooter, so they are
        // ignored.
        if(position > files.size()-1) {
            return;
        }

        FileBean f = (FileBean) adapter.getItem(position);
        if (adapter.isSelectMode()) {
            // The adapter draws the selection from each bean's flag, so the flag and selectedFiles
            // are updated together.
            f.setFlag(!f.isFlag());
            adapter.notifyDataSetChanged();

            if (f.isFlag()) {
                selectedFiles.add(f);
            } else {
                selectedFiles.remove(f);

                if (selectedFiles.isEmpty()) {
                    setBatchAllLabels();
                }
            }

            // When none or all are selected the buttons read "restore all / delete all"; a partial
            // selection reads "restore / delete". For example, with 3 files, 1 selected gives the
            // plain labels, and 3 selected gives the "all" labels.
            if (selectedFiles.size() == files.size() || selectedFiles.isEmpty()) {
                setBatchAllLabels();
            } else {
                setBatchLabels();
            }
        }
    }

    /**
     * Entering or leaving select mode both drop the selection and reset the labels;
     * pull-to-refresh is disabled while selecting.
     */
    public void setEditMode(boolean showMode) {
        if (getActivity() == null) {
            return;
        }

        adapter.setSelectMode(showMode);

        refreshLayout.setEnableRefresh(!showMode);

        selectedFiles.clear();

        setBatchAllLabels();

        // The bottom bar is shown or hidden 200 ms later, not at once.
        bottomLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomLayout.setVisibility(showMode ? View.VISIBLE : View.GONE);
            }
        }, 200);
    }

    private void setBatchLabels() {
        leftButton.setText(getString(R.string.global_restore));
        rightButton.setText(getString(R.string.global_delete));
    }

    private void setBatchAllLabels() {
        leftButton.setText(getString(R.string.global_restore_all));
        rightButton.setText(getString(R.string.global_delete_all));
    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            return;
        }

        boolean deleteFile;

        // The button's current label decides the scope: an "all" label first selects every file,
        // then the same confirmation follows.
        if (view == leftButton) {
            deleteFile = false;

            if (leftButton.getText().toString().equals(getString(R.string.global_restore_all))) {
                selectAll();
            }
        } else if (view == rightButton) {
            deleteFile = true;

            if (rightButton.getText().toString().equals(getString(R.string.global_delete_all))) {
                selectAll();
            }
        } else {
            return;
        }

        showConfirmDialog(deleteFile);
    }

    public void selectAll() {
        if (getActivity() == null) {
            return;
        }

        adapter.selectAll();

        // Selection now equals the whole list, so the dialog picks its "all" wording.
        selectedFiles.clear();
        selectedFiles.addAll(files);
    }

    private void showConfirmDialog(final boolean deleteFile) {
        if (getActivity() == null) {
            return;
        }

        // The text depends on the action and on whether the selection size equals the list size.
        // For example, with 5 files all selected and delete chosen, the delete-all text appears;
        // the two delete texts carry an extra second line.
        String message = deleteFile ? selectedFiles.size() == files.size() ? "确定要删除全部文件？\n（删除之后将无法恢复！）" : "确定要删除所选文件？\n（删除之后将无法恢复！）" : selectedFiles.size() == files.size() ? "确定恢复全部文件？" : "确定恢复所选文件？";

        // Cancel has no listener and only dismisses, leaving selection and mode as they were; only
        // confirm calls deleteSelected or restoreSelected.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setIcon(null).setMessage(message).setNegativeButton(R.string.global_cancel, null).setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteFile) {
                    deleteSelected();
                } else {
                    restoreSelected();
                }
            }
        });

        builder.show();
    }

    @Override
    public void showItems(List<FileBean> items) {
        // A load replaces the whole list.
        files.clear();
        files.addAll(items);

        // Ends the pull animation as a success; showToast ends it as a failure.
        refreshLayout.finishRefresh(true);

        tipView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);

        updateTrashState();
        updateFooter();
        adapter.notifyDataSetChanged();
        // The item listener is attached only once the first list has arrived, so taps before that
        // do nothing.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void showErrorMessage(String s) {
        if (getActivity() == null) {
            return;
        }

        showToastMessage(s);

        // Any message from the presenter also drops the current selection.
        selectedFiles.clear();
    }

    @Override
    public void showMessage(String s) {
        if (getActivity() == null) {
            return;
        }

        showToastMessage(s);

        selectedFiles.clear();
    }

    @Override
    public void appendItems(List<FileBean> items) {
        if (getActivity() == null) {
            return;
        }

        // The given items are taken out of the list, not added, using FileBean equality; then the
        // empty tip, the host's choose control and the footer are brought in line.
        files.removeAll(items);
        selectedFiles.clear();

        adapter.notifyDataSetChanged();

        tipView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);

        if (getActivity() != null && getActivity() instanceof MeFunctionTrashActivity) {
            updateTrashState();

            // While files remain, the host's choose label is reset to its unchecked form.
            if(files.size() > 0) {
                ((MeFunctionTrashActivity) getActivity()).updateChooseLabel(false);
            }
        }

        updateFooter();
    }

    @Override
    public void hideEmptyView() {
        // Only dismisses the loading indicator from BaseFragment.
        dismissLoading();
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
    }

    @Override
    public void updateItems(List<FileBean> items) {
        if (getActivity() == null) {
            return;
        }

        // Same handling as appendItems: the given items leave the list and the dependent views are
        // updated.
        files.removeAll(items);
        selectedFiles.clear();

        adapter.notifyDataSetChanged();

        tipView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);

        if (getActivity() != null && getActivity() instanceof MeFunctionTrashActivity) {
            updateTrashState();

            if(files.size() > 0) {
                ((MeFunctionTrashActivity) getActivity()).updateChooseLabel(false);
            }
        }

        updateFooter();
    }

    @Override
    public void onRestore(FileBean fileBean) {
        if (getActivity() == null) {
            return;
        }

        selectedFiles.clear();
        // A single item becomes the whole selection. If the list holds just that one file, the
        // dialog uses the "all" wording.
        selectedFiles.add(fileBean);

        showConfirmDialog(false);
    }

    @Override
    public void onDelete(FileBean fileBean) {
        if (getActivity() == null) {
            return;
        }

        selectedFiles.clear();
        selectedFiles.add(fileBean);

        showConfirmDialog(true);

    }

    public void updateTrashState() {
        LogUtil.debug("3333333");
        if (getActivity() != null && getActivity() instanceof MeFunctionTrashActivity) {
            LogUtil.debug("555555555");
            ((MeFunctionTrashActivity) getActivity()).setChooseVisible(files.size() > 0);
        }
    }

    public void deleteSelected() {
        if (getActivity() == null) {
            return;
        }

        // A copy is passed because setEditMode, called right after, clears selectedFiles.
        presenter.deleteFiles(new ArrayList<FileBean>(selectedFiles));

        setEditMode(false);
    }

    public void restoreSelected() {
        if (getActivity() == null) {
            return;
        }

        presenter.restoreFiles(new ArrayList<>(selectedFiles));

        setEditMode(false);
    }

    public void setFileListFragmentListener(FileListFragment.FragmentListener<TrashFragment> fragmentRegistry) {
        this.fragmentRegistry = fragmentRegistry;
    }

    public boolean isEditing() {
        // False before onViewCreated has built the adapter.
        return adapter != null && adapter.isSelectMode();
    }

    @Override
    public void showToast(final String msg) {
        if (getActivity() == null) {
            return;
        }

        // Ends the pull animation as a failure before showing the message.
        refreshLayout.finishRefresh(false);
        showToastMessage(msg);
    }

    private void updateFooter() {
        if (getActivity() == null) {
            return;
        }

        // The footer is added once, on the first non-empty list; the footer-count check keeps
        // repeated calls from stacking footers.
        if (files.size() > 0 && listView.getFooterViewsCount() < 1) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.file_foot, null, false);
            footerText = footerView.findViewById(R.id.tv_foot);

            listView.addFooterView(footerView);
            listView.setFooterDividersEnabled(false);
        }

        // footerText stays null until the footer is built, so a list that was always empty shows
        // no count.
        if (footerText != null) {
            int fileCount = 0;
            int dirCount = 0;

            for (int i = 0; i < files.size(); i++) {
                // type 1 marks a folder
                if (files.get(i).getFileType() == 1) {
                    dirCount++;
                } else {
                    fileCount++;
                }
            }

            // With 2 folders and 3 files the text is the folder count, " , ", then the file count;
            // with only files or only folders a single count shows. When both are 0, which is
            // reachable only after the list empties, it shows a file count of 0.
            if (fileCount == 0 && dirCount == 0) {
                footerText.setText(String.format(getString(R.string.file_count), fileCount));
            } else if (fileCount == 0) {
                footerText.setText(String.format(getString(R.string.file_footer_folder_count), dirCount));
            } else if (dirCount == 0) {
                footerText.setText(String.format(getString(R.string.file_count), fileCount));
            } else {
                footerText.setText(String.format(getString(R.string.file_footer_folder_count), dirCount) + " , " + String.format(getString(R.string.file_count), fileCount));
            }
        }
    }
}
