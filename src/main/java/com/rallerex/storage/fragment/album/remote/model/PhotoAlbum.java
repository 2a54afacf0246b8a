/*
 * Serializable album record passed between the JSON parser, StorageDatabase and the view. It holds
 * the id, the name, the photo count as a string, the cover art, the last file id and the photo
 * FileBeans. Equality and hashing use only albumId. Two instances with the same id but different
 * names or photos are therefore equal, so a renamed or fetched-again copy matches the original in
 * equals-based lookups.
 */
package com.rallerex.storage.fragment.album.remote.model;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbum implements Serializable {

    private String albumId;
    private String albumName;
    /**
     * Kept as a string: parseAlbums sets it to the count of photos found locally, and createAlbum
     * sets it to "0".
     */
    private String photoCount;
    private String albumArt;
    /**
     * Parsed from last_file_id, and 0 for a newly created album.
     */
    private int lastFileId;
    private List<FileBean> photos;

    public PhotoAlbum() {
    }

    /**
     * Leaves lastFileId at 0 and photos null.
     */
    public PhotoAlbum(String albumId, String albumName, String albumArt, String photoCount) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.albumArt = albumArt;
        this.photoCount = photoCount;
    }

    public PhotoAlbum(String albumId, String albumName, String albumArt, String photoCount, int lastFileId, List<FileBean> photos) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.albumArt = albumArt;
        this.photoCount = photoCount;
        this.lastFileId = lastFileId;
        this.photos = photos;
    }

    public int getLastFileId() {
        return lastFileId;
    }

    public void setLastFileId(int lastFileId) {
        this.lastFileId = lastFileId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setPhotos(List<FileBean> photos) {
        this.photos = photos;
    }

    public List<FileBean> getPhotos() {
        return photos;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhotoAlbum albumBean = (PhotoAlbum) o;
        // Two albums with null ids are equal to each other, which matches hashCode returning 0 for
        // a null id.
        if (albumId != null)
            return albumId.equals(albumBean.albumId);
        else
            return albumBean.albumId == null;
    }

    @Override
    public int hashCode() {
        return albumId != null ? albumId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PhotoAlbumBean{" +
                "Album_Id='" + albumId + '\'' +
                ", AlbumName='" + albumName + '\'' +
                ", AlbumArt='" + albumArt + '\'' +
                ", PhotoCount='" + photoCount + '\'' +
                ", list=" + photos +
                '}';
    }

}
