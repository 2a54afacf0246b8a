/*
 * Turns browse requests into paged loads on an HttpFileOperations built from the given FileSorter,
 * and hands each result to a FolderView. Open requests go through listFiles and pick requests go
 * through reloadFiles. Item requests report the folder together with its files, while category
 * requests report only the files. Every load callback first asks view.isAttached, so a load that
 * finishes after the view is detached is dropped without touching it. Sort reads and writes pass
 * straight to the same file manager.
 */
package com.rallerex.storage.showFilePositionActivity.presenter;

import com.rallerex.storage.fragment.filelist.FileCategory;
import com.rallerex.storage.fragment.filelist.FileSort;
import com.rallerex.storage.fragment.filelist.HttpFileOperations;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.fragment.filelist.sort.FileLoader;
import com.rallerex.storage.fragment.filelist.sort.FileSorter;
import com.rallerex.storage.showFilePositionActivity.view.FolderView;

import java.util.List;

public class FileBrowserPresenter implements FileBrowser {

    /**
     * Shared by all four load methods and by the sort calls, so getSort reads back what setSort
     * stored on this same object.
     */
    private com.rallerex.storage.fragment.filelist.FileOperations fileManager;
    private FolderView view;

    public FileBrowserPresenter(FileSorter fileLoader, FolderView view) {
        fileManager = new HttpFileOperations(fileLoader);
        this.view = view;
    }

    @Override
    public FileSort getSort() {
        return fileManager.getSort();
    }

    @Override
    public void openItem(FileBean item, int pageNum, int pageSize) {
        // Opening an item is the only load here that does not start a GlobalUpdater silent update
        // after delivering its results.
        fileManager.listFiles(item, pageNum, pageSize, new FileLoader.LoadCallback() {
            @Override
            public void onLoaded(FileBean folder, List<FileBean> files) {
                if (view.isAttached()) {
                    view.onItemOpened(folder, files);
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                if (view.isAttached()) {
                    view.showError(msg);
                }
            }
        });
    }

    @Override
    public void openFolder(FileCategory category, int pageNum, int pageSize) {
        fileManager.listFiles(category, pageNum, pageSize, new FileLoader.LoadCallback() {
            @Override
            public void onLoaded(FileBean folder, List<FileBean> files) {
                if (view.isAttached()) {
                    view.onItemsOpened(files);
                    // The silent update starts only while the view is still attached, after it has
                    // received the files; false is passed as its flag.
                    GlobalUpdater.getInstance().startSilentUpdate(false);
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                if (view.isAttached()) {
                    view.showError(msg);
                }
            }
        });
    }

    @Override
    public void setSort(FileSort newSort) {
        fileManager.setSort(newSort);
        // The new sort is stored before the view is told, so getSort already returns it
        // inside onSortChanged.
        view.onSortChanged();
    }

    @Override
    public void pickItem(FileBean item, int pageNum, int pageSize) {
        // Picks use reloadFiles rather than listFiles, and the view gets onItemPicked with the
        // folder object that the callback supplies.
        fileManager.reloadFiles(item, pageNum, pageSize, new FileLoader.LoadCallback() {
            @Override
            public void onLoaded(FileBean folder, List<FileBean> files) {
                if (view.isAttached()) {
                    view.onItemPicked(folder, files);
                    GlobalUpdater.getInstance().startSilentUpdate(false);
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                if (view.isAttached()) {
                    view.showError(msg);
                }
            }
        });
    }

    @Override
    public void pickFolder(FileCategory category, int pageNum, int pageSize) {
        fileManager.reloadFiles(category, pageNum, pageSize, new FileLoader.LoadCallback() {
            @Override
            public void onLoaded(FileBean folder, List<FileBean> files) {
                if (view.isAttached()) {
                    view.onItemsPicked(files);
                    GlobalUpdater.getInstance().startSilentUpdate(false);
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                if (view.isAttached()) {
                    view.showError(msg);
                }
            }
        });
    }
}
