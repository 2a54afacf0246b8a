/*
 * Callback that receives the album list from a list load, or a failure message if the load fails.
 */
package com.rallerex.storage.fragment.album.presenter;

import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;

import java.util.List;

public interface AlbumListCallback {

    void onLoaded(List<PhotoAlbum> list);

    void onFailure(String msg);
}
