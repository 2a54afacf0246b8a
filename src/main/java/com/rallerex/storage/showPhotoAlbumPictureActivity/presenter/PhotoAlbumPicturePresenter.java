package com.rallerex.storage.showPhotoAlbumPictureActivity.presenter;

import java.util.Set;

/**
 * Loads the pictures of one album and removes or deletes chosen ones, by file id.
 */
public interface PhotoAlbumPicturePresenter {
    void loadPictures(int albumId);

    void refreshPictures(int albumId);

    void removePicturesFromAlbum(int albumId, Set<Integer> fileIds);

    void deletePictures(Set<Integer> fileIds, int albumId);
}
