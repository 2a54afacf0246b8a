/*
 * Callbacks for album list events: adding, acting with a named method, deleting, multi-selecting,
 * errors, refresh and load-more requests.
 */
package com.rallerex.storage.fragment.album.listener;

import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;

import java.util.List;

public interface AlbumActionListener {
    void onItemAdd(PhotoAlbum item);

    void onItemAction(PhotoAlbum item, String method);

    void onItemDelete(PhotoAlbum item);

    void onItemsSelected(List<PhotoAlbum> items);

    void onError(String message);

    void onRefresh();

    void onLoadMore();
}
