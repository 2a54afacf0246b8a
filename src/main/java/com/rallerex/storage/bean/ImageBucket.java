/*
 * Groups images under one bucket name and id, with the full image list and a separate list of
 * selected images. The no-arg constructor starts selectedImageList as an empty ArrayList, while
 * imageList stays null until it is set. The three-argument constructor stores both lists as
 * passed, so the bucket shares them with the caller.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageBucket implements Serializable {

    private String bucketName;
    private List<ImageItem> imageList;
    private List<ImageItem> selectedImageList = new ArrayList<ImageItem>();
    private int bucketId;

    public ImageBucket() {

    }

    /**
     * bucketId is not set here and stays 0 until setBucketId is called.
     */
    public ImageBucket(String bucketName, List<ImageItem> imageList, List<ImageItem> selectedImageList) {
        this.bucketName = bucketName;
        this.imageList = imageList;
        this.selectedImageList = selectedImageList;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    /**
     * Returns the stored list itself, so adding to it changes the bucket's selection.
     */
    public List<ImageItem> getSelectedImageList() {
        return selectedImageList;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setImageList(List<ImageItem> imageList) {
        this.imageList = imageList;
    }

    public void setSelectedImageList(List<ImageItem> selectedImageList) {
        this.selectedImageList = selectedImageList;
    }
}
