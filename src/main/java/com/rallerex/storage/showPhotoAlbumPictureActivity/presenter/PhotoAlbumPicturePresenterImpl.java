package com.rallerex.storage.showPhotoAlbumPictureActivity.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.PhotoAlbumPictureView;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Album pictures come from the box's album file list, resolved against the local file table; the
 * cached album list gives the first picture set while the box answers.
 */
public class PhotoAlbumPicturePresenterImpl implements PhotoAlbumPicturePresenter {
    private Context context;
    private PhotoAlbumPictureView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PhotoAlbumPicturePresenterImpl(Context context, PhotoAlbumPictureView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadPictures(int albumId) {
        List<FileBean> cached = StorageDatabase.getInstance().getAlbumFiles(albumId);
        if (!cached.isEmpty()) {
            view.showPictures(cached);
        }
        refreshPictures(albumId);
    }

    /**
     * Ids without a local file record are dropped, as in the album list.
     */
    @Override
    public void refreshPictures(final int albumId) {
        Request request = new Request.Builder().url(ApiUrls.getAlbumFileListUrl("" + albumId)).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> view.showError(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse resp = FSResponse.wrap(response);
                if (!resp.isSuccessfully()) {
                    mainHandler.post(() -> view.showError(new ErrorHandler.ErrorMessage(resp.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                    return;
                }
                List<FileBean> pictures = new ArrayList<>();
                try {
                    JSONArray ids = new JSONObject(resp.getBodyString()).getJSONArray("file_id_list");
                    for (int i = 0; i < ids.length(); i++) {
                        FileBean file = StorageDatabase.getInstance().getFile(ids.getInt(i));
                        if (file != null && file.getFileName() != null) {
                            pictures.add(file);
                        }
                    }
                } catch (JSONException e) {
                    mainHandler.post(() -> view.showError(e.getMessage()));
                    return;
                }
                StorageDatabase.getInstance().saveAlbum(albumId, pictures);
                mainHandler.post(() -> view.showPictures(pictures));
            }
        });
    }

    @Override
    public void removePicturesFromAlbum(int albumId, Set<Integer> fileIds) {
        FormBody body = new FormBody.Builder()
                .add("album_id", "" + albumId)
                .add("file_id_list", Arrays.toString(fileIds.toArray()))
                .build();
        post(ApiUrls.getRemovePhotoFromAlbumUrl(), body, fileIds, false);
    }

    @Override
    public void deletePictures(Set<Integer> fileIds, int albumId) {
        FormBody body = new FormBody.Builder()
                .add("file_id_list", Arrays.toString(fileIds.toArray()))
                .build();
        post(ApiUrls.getDeleteFileUrl(), body, fileIds, true);
    }

    /**
     * On success the view loses the pictures; deleted files also leave the local file table.
     */
    private void post(String url, FormBody body, Set<Integer> fileIds, final boolean deleted) {
        final List<Integer> ids = new ArrayList<>(fileIds);
        Request request = new Request.Builder().url(url).post(body).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> view.showError(new ErrorHandler.ErrorMessage(e).localizedErrorString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse resp = FSResponse.wrap(response);
                if (!resp.isSuccessfully()) {
                    mainHandler.post(() -> view.showError(new ErrorHandler.ErrorMessage(resp.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString()));
                    return;
                }
                List<FileBean> files = new ArrayList<>();
                for (int id : ids) {
                    files.add(new FileBean(id));
                    if (deleted) {
                        StorageDatabase.getInstance().deleteFile(id);
                    }
                }
                // the view drops them from the list its grid shows, so on the main thread
                mainHandler.post(() -> view.removePictures(files));
            }
        });
    }
}
