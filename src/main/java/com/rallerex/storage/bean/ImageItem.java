/*
 * Describes one image: its id and path, a selection flag, the owning bucket, a type code, and size
 * and date values kept as strings. ImageItem and ImageBucket refer to each other: a bucket holds
 * lists of items and each item can point back to its bucket.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private String imageId;
    private String imagePath;
    private boolean isSelected = false;
    /**
     * Back reference to the owning bucket; serializing an item also serializes this bucket and the
     * lists it holds.
     */
    private ImageBucket bucket;
    private int type;
    private String size;
    private String date_added;
    private String date_modified;

    public ImageItem() {

    }

    /**
     * type, size and the two dates are not set here and stay 0 and null.
     */
    public ImageItem(String imageId, String imagePath, boolean isSelected, ImageBucket bucket) {
        this.imageId = imageId;
        this.imagePath = imagePath;
        this.isSelected = isSelected;
        this.bucket = bucket;
    }

    public ImageBucket getBucket() {
        return bucket;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBucket(ImageBucket bucket) {
        this.bucket = bucket;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The bucket is printed with Object's toString, because ImageBucket does not override it.
        // Only its class name and hash appear, so printing does not walk back through the bucket's
        // items.
        return "ImageItem{" + "imageId='" + imageId + '\'' + ", imagePath='" + imagePath + '\'' + ", isSelected="
                + isSelected + ", bucket=" + bucket + '}';
    }
}
