/*
 * Callback for a single album request: it gets the affected album on success, or a message on
 * failure.
 */
package com.rallerex.storage.fragment.album.remote;

import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;

public interface AlbumRemoteCallback {

    void onSuccess(PhotoAlbum item);

    void onFailure(String msg);
}
