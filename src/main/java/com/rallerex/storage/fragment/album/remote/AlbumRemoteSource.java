/*
 * Album data source. getAlbums returns the saved list directly, while load, create, delete and
 * rename send requests and report the outcome through callbacks.
 */
package com.rallerex.storage.fragment.album.remote;

import com.rallerex.storage.fragment.album.presenter.AlbumListCallback;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;

import java.util.List;

public interface AlbumRemoteSource {

    List<PhotoAlbum> getAlbums();

    void deleteAlbum(PhotoAlbum album, AlbumRemoteCallback callback);

    void renameAlbum(PhotoAlbum album, String newName, AlbumRemoteCallback callback);

    void loadAlbums(AlbumListCallback callback);

    void createAlbum(String albumName, AlbumRemoteCallback callback);
}
