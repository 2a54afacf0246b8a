/*
 * Shows a bottom action bar for a file selection, with four buttons: download, move, delete and
 * more. Callers grow or shrink the selection list, and every change recomputes which buttons are
 * enabled. A click passes the action type and the selection list to the registered listener. The
 * fragment adds and removes itself through the FragmentManager given to the constructor, using the
 * tag "FileTabBar". The button fields are only set in onViewCreated, so the selection methods must
 * be called only after the view has been created.
 */
package com.rallerex.storage.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class FileBottomBarFragment extends Fragment implements View.OnClickListener {
    /**
     * The same list instance is handed to the listener on every click, so the listener sees later
     * additions and removals made here.
     */
    private List<FileBean> selectedFiles = new ArrayList<>();
    private LinearLayout downloadButton;
    private LinearLayout moveButton;
    private LinearLayout deleteButton;
    private LinearLayout moreButton;
    private FragmentManager fragmentManager;
    private FileActionListener actionListener;

    public FileBottomBarFragment(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Download needs a non-empty selection with no unsupported file, while the other three buttons
     * only need a non-empty selection. For example, two files with one unsupported leave download
     * disabled at alpha 0.5, while move, delete and more are enabled at alpha 1.0.
     */
    private void updateButtonStates() {
        boolean isEmpty = this.selectedFiles.isEmpty();
        boolean isUnsupported = this.hasUnsupportedFile();

        this.downloadButton.setEnabled(!isEmpty && !isUnsupported);
        this.downloadButton.setAlpha(!isEmpty && !isUnsupported ? 1.0F : 0.5F);

        this.moveButton.setEnabled(!isEmpty);
        this.moveButton.setAlpha(isEmpty ? 0.5F : 1.0F);

        this.deleteButton.setEnabled(!isEmpty);
        this.deleteButton.setAlpha(isEmpty ? 0.5F : 1.0F);

        this.moreButton.setEnabled(!isEmpty);
        this.moreButton.setAlpha(!isEmpty ? 1.0F : 0.5F);
    }

    /**
     * Stops at the first file FileUtil reports as unsupported; an empty selection returns false.
     */
    private boolean hasUnsupportedFile() {
        for (FileBean file : selectedFiles) {
            if (FileUtil.isUnsupported(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the selection and disables all four buttons directly, which gives the same result
     * updateButtonStates would give for an empty list.
     */
    public void clearSelection() {
        this.selectedFiles.clear();

        final View[] buttons = {
                this.downloadButton,
                this.moveButton,
                this.deleteButton,
                this.moreButton
        };

        for (View button : buttons) {
            button.setEnabled(false);
            button.setAlpha(0.5F);
        }
    }

    public void addToContainer(int containerId) {
        final FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        // commit() schedules the transaction rather than running it at once. The tag must match
        // the one removeFromContainer looks up.
        fragmentTransaction.add(containerId, this, "FileTabBar").commit();
    }

    public void addFile(FileBean fileBean) {
        this.selectedFiles.add(fileBean);
        this.updateButtonStates();
    }

    public void setActionListener(FileActionListener listener) {
        this.actionListener = listener;
    }

    public void addFiles(List<FileBean> selectedFiles) {
        this.selectedFiles.addAll(selectedFiles);
        this.updateButtonStates();
    }

    /**
     * Looks the fragment up by tag instead of using this, so it removes whatever fragment
     * currently holds "FileTabBar". It does nothing when no such fragment is attached.
     */
    public void removeFromContainer() {
        final Fragment fileTabBar = this.fragmentManager.findFragmentByTag("FileTabBar");
        if (fileTabBar != null) {
            final FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.remove(fileTabBar).commit();
        }
    }

    public void removeFile(FileBean fileBean) {
        // List.remove(Object) matches with equals and removes only the first match; a file that is
        // not in the list leaves it unchanged, though the buttons are still recomputed.
        this.selectedFiles.remove(fileBean);
        this.updateButtonStates();
    }

    /**
     * Matches the clicked view by identity against the four bound buttons. Clicks are ignored
     * while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v == this.downloadButton) {
            if (this.actionListener == null) {
                return;
            }
            this.actionListener.onFileAction(FileActionType.ACTION_TYPE_DOWNLOAD, this.selectedFiles);
        } else if (v == this.moveButton) {
            if (this.actionListener == null) {
                return;
            }
            this.actionListener.onFileAction(FileActionType.ACTION_TYPE_MOVE, this.selectedFiles);
        } else if (v == this.deleteButton) {
            if (this.actionListener == null) {
                return;
            }
            this.actionListener.onFileAction(FileActionType.ACTION_TYPE_DELETE, this.selectedFiles);
        } else if (v == this.moreButton) {
            if (this.actionListener == null) {
                return;
            }
            this.actionListener.onFileAction(FileActionType.ACTION_TYPE_MORE, this.selectedFiles);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_bottom_tabbar, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Plays the slide-out animation on the fragment's view as it is torn down.
        final Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_slide_out);
        this.getView().startAnimation(animation);
    }

    /**
     * Binds the four buttons and routes their clicks to this fragment. It then sets their state
     * from the current selection before playing the slide-in animation.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.downloadButton = view.findViewById(R.id.ll_download);
        this.moveButton = view.findViewById(R.id.ll_move);
        this.deleteButton = view.findViewById(R.id.ll_delete);
        this.moreButton = view.findViewById(R.id.ll_more);

        // 设置点击监听器
        this.downloadButton.setOnClickListener(this);
        this.moveButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);

        this.updateButtonStates();
        final Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_slide_in);
        view.startAnimation(animation);
    }

    /**
     * Receives the chosen action together with the live selection list.
     */
    public interface FileActionListener {
        void onFileAction(FileActionType actionType, List<FileBean> selectedItems);
    }

    public enum FileActionType {
        ACTION_TYPE_DOWNLOAD,
        ACTION_TYPE_MOVE,
        ACTION_TYPE_DELETE,
        ACTION_TYPE_MORE
    }
}
