/*
 * Calls the storage server's album endpoints over HTTP and keeps the album list in
 * StorageDatabase. Create, delete, rename and list requests are queued through HttpUtil.enqueue
 * and answered through the caller's callback. A server failure becomes a localized error string,
 * and a transport failure passes its IOException message. A successful list load runs parseAlbums,
 * which reads the album map and then makes one blocking request per album through parsePhotoIds.
 * Each photo id is resolved to a database FileBean, and the result is saved before it is sorted
 * and returned.
 */
package com.rallerex.storage.fragment.album.remote;

import android.content.Context;

import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.album.presenter.AlbumListCallback;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumRemoteSourceImpl implements AlbumRemoteSource {

    private Context context;

    public AlbumRemoteSourceImpl(Context context) {
        this.context = context;
    }

    // Parses the album list, fetches each album's photos and caches the result
    private List<PhotoAlbum> parseAlbums(String response) {
        List<PhotoAlbum> items = new ArrayList<>();
        try {
            JSONObject resp = new JSONObject(response);
            // Without album_info_list, an empty list is saved and returned.
            if (!resp.has("album_info_list")) {
                StorageDatabase.getInstance().saveAlbums(items);
                return items;
            }
            JSONObject albumInfoList = resp.getJSONObject("album_info_list");
            // album_info_list is an object keyed by album id, not an array, so each key becomes
            // the id; key order is not relied on because loadAlbums re-sorts.
            Iterator<String> iterator = albumInfoList.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject albumObject = albumInfoList.getJSONObject(key);
                PhotoAlbum item = new PhotoAlbum();
                item.setAlbumId("" + key);
                item.setAlbumName(albumObject.getString("album_name"));
                item.setPhotoCount(albumObject.getString("photo_count"));
                // last_file_id arrives as a string; a non-numeric value throws
                // NumberFormatException, which the JSONException catch does not cover.
                item.setLastFileId(Integer.parseInt(albumObject.getString("last_file_id")));
                items.add(item);
            }
            // Each album costs one blocking HTTP request, made in order, before anything is saved
            // or returned.
            for (int i = 0; i < items.size(); i++) {
                List<FileBean> photos = parsePhotoIds(items.get(i).getAlbumId());
                items.get(i).setPhotos(photos);
                // The server's photo_count is overwritten by the number of photos found locally;
                // for example, 5 ids of which 3 are in the database gives "3".
                items.get(i).setPhotoCount("" + photos.size());
            }
            StorageDatabase.getInstance().saveAlbums(items);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // null rather than an empty list marks a parse failure, and nothing is saved in that
            // case.
            return null;
        }
        return items;
    }

    /**
     * Fetches an album's file id list and maps each id to a FileBean from the local database; an
     * HTTP, server or JSON failure returns whatever was collected so far, possibly an empty list.
     */
    private List<FileBean> parsePhotoIds(String albumId) {
        List<FileBean> photoList = new ArrayList<>();
        Request req = new Request.Builder().url(ApiUrls.getAlbumFileListUrl(albumId)).build();
        try {
            // execute blocks the calling thread until the response arrives.
            Response rsp = HttpUtil.getClient().newCall(req).execute();
            if (!rsp.isSuccessful()) {
                // A non-success HTTP status closes the response and falls through to return the
                // empty list.
                rsp.close();
            } else {
                FSResponse resp = FSResponse.wrap(rsp);
                if (!resp.isSuccessfully()) {
                    return photoList;
                }
                JSONObject object = new JSONObject(resp.getBodyString());
                JSONArray array = object.getJSONArray("file_id_list");
                for (int i = 0; i < array.length(); i++) {
                    int id = array.getInt(i);
                    FileBean fileBean = StorageDatabase.getInstance().getFile(id);
                    // Ids unknown to the database, or whose record has no file name, are dropped.
                    if (fileBean != null && fileBean.getFileName() != null) {
                        photoList.add(fileBean);
                    }
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return photoList;
    }

    /**
     * Returns album_id from a JSON body, or null when the body is not JSON or lacks the key; the
     * outer catch turns any other throwable into null as well.
     */
    private String parseAlbumId(String response) {
        String albumId;
        try {
            try {
                JSONObject object = new JSONObject(response);
                albumId = object.getString("album_id");
            } catch (JSONException e) {
                albumId = null;
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Throwable t) {
            albumId = null;
        }
        return albumId;
    }

    @Override
    public List<PhotoAlbum> getAlbums() {
        // Reads the list last saved by parseAlbums without any network call.
        return StorageDatabase.getInstance().getAlbums();
    }

    @Override
    public void deleteAlbum(final PhotoAlbum item, final AlbumRemoteCallback callback) {
        // The server identifies the album only by album_id, sent as a POST form field.
        FormBody body = new FormBody.Builder().add("album_id", item.getAlbumId()).build();
        Request request = new okhttp3.Request.Builder().post(body).url(ApiUrls.getRemoveAlbumUrl()).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException t) {
                if (callback != null) callback.onFailure(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse resp = FSResponse.wrap(response);
                if (callback == null) {
                    return;
                }
                // A server-level failure is mapped from its error code to a localized BOX_SERVER
                // message, while a transport failure passes the raw IOException message.
                if (!resp.isSuccessfully()) {
                    callback.onFailure(new ErrorHandler.ErrorMessage(resp.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                } else {
                    // Returns the original item and leaves the saved album list in StorageDatabase
                    // untouched.
                    callback.onSuccess(item);
                }
            }
        });
    }

    @Override
    public void renameAlbum(final PhotoAlbum item, final String albumName, final AlbumRemoteCallback callback) {
        // The form body carries both album_id and the new album_name.
        FormBody requestBody = new FormBody.Builder().add("album_id", item.getAlbumId()).add("album_name", albumName).build();
        Request request = new okhttp3.Request.Builder().post(requestBody).url(ApiUrls.getRenameAlbumUrl()).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException t) {
                if (callback != null) callback.onFailure(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse resp = FSResponse.wrap(response);
                if (callback == null) {
                    return;
                }
                if (!resp.isSuccessfully()) {
                    callback.onFailure(new ErrorHandler.ErrorMessage(resp.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                } else {
                    // Success hands back the unmodified item, whose albumName still holds the old
                    // name.
                    callback.onSuccess(item);
                }
            }
        });
    }

    @Override
    public void loadAlbums(final AlbumListCallback callback) {
        // A plain GET to the album list URL.
        Request req = new Request.Builder().url(ApiUrls.getAlbumListUrl()).build();
        HttpUtil.enqueue(req, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse resp = FSResponse.wrap(response);
                if (resp.isSuccessfully()) {
                    // parseAlbums runs on the thread that delivers this response and blocks on the
                    // per-album photo requests before the callback fires.
                    List<PhotoAlbum> items = parseAlbums(resp.getBodyString());
                    if (items != null) {
                        // Highest album id first
                        Collections.sort(items, new Comparator<PhotoAlbum>() {
                            public int compare(PhotoAlbum first, PhotoAlbum second) {
                                // Ids are parsed as ints on each comparison: ids 3, 12 and 7 sort
                                // to 12, 7, 3, whereas descending string order would give 7, 3,
                                // 12.
                                return Integer.parseInt(second.getAlbumId()) - Integer.parseInt(first.getAlbumId());
                            }
                        });
                    }
                    // onLoaded can receive null when parsing failed, because the null check only
                    // skips the sort.
                    if (callback != null) {
                        callback.onLoaded(items);
                    }
                } else if (callback != null) {
                    callback.onFailure(new ErrorHandler.ErrorMessage(resp.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                }
            }
        });
    }

    @Override
    public void createAlbum(final String albumName, final AlbumRemoteCallback callback) {
        // Only the name is sent; the server assigns the id and returns it as album_id.
        FormBody body = new FormBody.Builder().add("album_name", albumName).build();
        Request request = new okhttp3.Request.Builder().post(body).url(ApiUrls.getAddAlbumUrl()).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse resp = FSResponse.wrap(response);
                // The id is parsed before success is checked, so a failed response body also goes
                // through parseAlbumId.
                final String albumId = parseAlbumId(resp.getBodyString());
                if (callback == null) {
                    return;
                }
                // A success status whose body has no album_id is still reported as a failure.
                if (!resp.isSuccessfully() || albumId == null) {
                    callback.onFailure(new ErrorHandler.ErrorMessage(resp.getErrorCode(), ErrorHandler.ErrorType.BOX_SERVER).localizedErrorString());
                } else {
                    // The album is built locally rather than fetched again: zero photos, empty art
                    // and lastFileId 0, and it is not written to StorageDatabase here.
                    PhotoAlbum item = new PhotoAlbum();
                    item.setAlbumId(albumId);
                    item.setAlbumName(albumName);
                    item.setPhotoCount("0");
                    item.setPhotos(new ArrayList<FileBean>());
                    item.setAlbumArt("");
                    item.setLastFileId(0);
                    callback.onSuccess(item);
                }
            }
        });
    }
}
