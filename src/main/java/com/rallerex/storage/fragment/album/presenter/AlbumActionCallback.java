/*
 * Callback that reports whether an album action succeeded, or gives its failure message.
 */
package com.rallerex.storage.fragment.album.presenter;

public interface AlbumActionCallback {

    void onSuccess();

    void onFailure(String msg);
}
