/*
 * Callback the album adapter calls with the tapped delete icon view and that row's album.
 */
package com.rallerex.storage.fragment.album.listener.adapter;

import android.view.View;

import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;

public interface OnItemDeleteListener {

    void onDeleteClick(View deleteView, PhotoAlbum item);

}
