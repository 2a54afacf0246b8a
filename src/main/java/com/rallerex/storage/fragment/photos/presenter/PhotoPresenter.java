/*
 * Connects the photo screen's actions to a DefaultPhotoLoader and passes the results to a
 * PhotoResultView. loadPhotos and reloadPhotos each start a new thread that runs the loader.
 * Because DefaultPhotoLoader calls back on the thread that calls it, the view methods are called
 * from that worker thread, not the main thread. deleteFiles changes the local database only after
 * the server confirms the deletion, then tells the view which ids were removed.
 */
package com.rallerex.storage.fragment.photos.presenter;

import android.content.Context;

import com.rallerex.storage.bean.T_FileBeanHeaderWrapper;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.callback.FileCallback;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.photos.loader.DefaultPhotoLoader;
import com.rallerex.storage.fragment.photos.loader.PhotoLoadCallback;
import com.rallerex.storage.fragment.photos.loader.PhotoLoader;
import com.rallerex.storage.fragment.photos.view.PhotoResultView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 照片浏览器。
 */
public class PhotoPresenter implements PhotoActionCallback {
    private PhotoResultView view;
    private PhotoLoader loader;
    private Context context;

    public PhotoPresenter(Context context, PhotoResultView view) {
        this.view = view;
        // The loader is always the default implementation; the same context is also passed on each
        // load call.
        this.loader = new DefaultPhotoLoader(context);
        this.context = context;
    }

    @Override
    public void loadPhotos(final int offset, final int pageSize) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loader.loadPhotos(context, offset, pageSize, new PhotoLoadCallback() {
                    @Override
                    public void onPhotosLoaded(List<T_FileBeanHeaderWrapper> allPhotos
                            , Map<String, List<T_FileBeanHeaderWrapper>> photos) {
                        // loadPhotos reports through onPhotosRefreshed, while reloadPhotos reports
                        // through onPhotosLoaded; callers of the view rely on this pairing.
                        view.onPhotosRefreshed(allPhotos, photos);
                    }
                });
            }
        }).start();
    }

    @Override
    public void deleteFiles(final Set<String> fileIds) {
        // Nothing is removed locally until the server reports success, so the database never drops
        // a row the server refused to delete.
        loader.deleteFiles(fileIds, new FileCallback() {
            @Override
            public void onFinished() {
                List<FileBean> files = new ArrayList<>();
                for (String idStr : fileIds) {
                    // Ids must be decimal integers: a non-numeric id throws NumberFormatException
                    // here, after the server has already deleted it, leaving later ids in the
                    // database and the view not notified.
                    int id = Integer.parseInt(idStr);
                    // Each FileBean is built from the id alone; it only tells the view which
                    // entries to remove.
                    files.add(new FileBean(id));
                    StorageDatabase.getInstance().deleteFile(id);
                }
                view.onPhotosDeleted(files);
            }

            @Override
            public void onError(String reason) {
                // Network and server failure text is passed on unchanged, and the local database
                // is not touched.
                view.onError(reason);
            }
        });
    }

    @Override
    public void reloadPhotos(final int offset, final int pageSize) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loader.loadPhotos(context, offset, pageSize, new PhotoLoadCallback() {
                    @Override
                    public void onPhotosLoaded(List<T_FileBeanHeaderWrapper> allPhotos
                            , Map<String, List<T_FileBeanHeaderWrapper>> photos) {
                        view.onPhotosLoaded(allPhotos, photos);
                    }
                });
            }
        }).start();
    }
}
