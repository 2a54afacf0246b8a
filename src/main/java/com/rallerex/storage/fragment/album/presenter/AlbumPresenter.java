/*
 * Operations the album screen asks of its presenter: load the albums from the database or fetch
 * them from the server, and create, delete or rename one album.
 */
package com.rallerex.storage.fragment.album.presenter;

import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;

public interface AlbumPresenter {

    void loadAlbums();

    void createAlbum(String albumName);

    void deleteAlbum(PhotoAlbum album);

    void renameAlbum(PhotoAlbum item,String albumName);

    void fetchAlbums();
}
