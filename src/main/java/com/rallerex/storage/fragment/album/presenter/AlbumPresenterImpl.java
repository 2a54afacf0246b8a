/*
 * Connects the album view to the remote album source and passes each result back to the view. Each
 * create, delete and rename call first calls view.onRefresh, then hands the request to the source
 * with an anonymous callback. Success reaches the view as an item add, delete, rename or list
 * update, and failure as onError with the message. The constructor builds its own
 * AlbumRemoteSourceImpl from the context. Loading prefers the list the source keeps in the
 * database and falls back to a server fetch.
 */
package com.rallerex.storage.fragment.album.presenter;

import android.content.Context;
import android.util.Log;

import com.rallerex.storage.fragment.album.listener.AlbumActionListener;
import com.rallerex.storage.fragment.album.remote.AlbumRemoteCallback;
import com.rallerex.storage.fragment.album.remote.AlbumRemoteSource;
import com.rallerex.storage.fragment.album.remote.AlbumRemoteSourceImpl;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;

import java.util.List;

public class AlbumPresenterImpl implements AlbumPresenter {

    /**
     * Created in the constructor; every operation in this class goes through it.
     */
    private AlbumRemoteSource remote;
    /**
     * Receives every result, and the callbacks call it with no null check.
     */
    private AlbumActionListener view;

    public AlbumPresenterImpl(AlbumActionListener view, Context context) {
        this.view = view;
        remote = new AlbumRemoteSourceImpl(context);
    }

    // Uses cached albums when available, otherwise fetches them from the server
    @Override
    public void loadAlbums() {
        // getAlbums reads the list that parseAlbums saved to StorageDatabase after the last
        // successful fetch.
        List<PhotoAlbum> items = remote.getAlbums();
        // An empty saved list counts as a missing one, so an account with zero albums fetches from
        // the server on every load.
        if (items == null || items.size() < 1) {
            fetchAlbums();
        }
        else {
            view.onItemsSelected(items);
        }
    }

    @Override
    public void deleteAlbum(PhotoAlbum album) {
        // onRefresh before the request and onLoadMore in both outcomes surround the delete.
        view.onRefresh();
        remote.deleteAlbum(album, new AlbumRemoteCallback() {
            public void onSuccess(PhotoAlbum item) {
                view.onLoadMore();
                // The item passed back is the same object that was passed in, because the source's
                // delete callback returns its argument.
                view.onItemDelete(item);
            }

            @Override
            public void onFailure(String msg) {
                view.onLoadMore();
                view.onError(msg);
                Log.d("albumdebug", "onFail: deleteAlbum:" + msg);
            }
        });
    }

    @Override
    public void renameAlbum(PhotoAlbum item, final String albumName) {
        view.onRefresh();
        remote.renameAlbum(item, albumName, new AlbumRemoteCallback() {
            @Override
            public void onSuccess(PhotoAlbum item) {
                // albumName is passed separately because the source returns the item unchanged,
                // still carrying its old name.
                view.onItemAction(item, albumName);
            }

            @Override
            public void onFailure(String msg) {
                view.onError(msg);
            }
        });
    }

    @Override
    public void createAlbum(final String albumName) {
        view.onRefresh();
        remote.createAlbum(albumName, new AlbumRemoteCallback() {
            @Override
            public void onSuccess(PhotoAlbum item) {
                view.onLoadMore();
                // The new item carries the id the server assigned, the requested name, a photo
                // count of "0" and an empty photo list.
                view.onItemAdd(item);
            }

            @Override
            public void onFailure(String msg) {
                view.onLoadMore();
                view.onError(msg);
            }
        });
    }

    @Override
    public void fetchAlbums() {
        // Always goes to the server and skips the saved list; a successful load also saves the
        // albums, so a later loadAlbums finds them.
        remote.loadAlbums(new AlbumListCallback() {
            @Override
            public void onFailure(String msg) {
                view.onError(msg);
            }

            @Override
            public void onLoaded(List<PhotoAlbum> items) {
                // items is null when the response body could not be parsed as JSON; otherwise it
                // is sorted by descending album id.
                view.onItemsSelected(items);
            }
        });
    }
}
