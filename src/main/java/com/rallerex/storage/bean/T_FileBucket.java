/*
 * Groups a list of FileBean under a bucket name as a Serializable value. Serializing it succeeds
 * only if every FileBean in the list is itself serializable.
 */
package com.rallerex.storage.bean;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.io.Serializable;
import java.util.List;

public class T_FileBucket implements Serializable{
    private String bucketName;
    private List<FileBean> fileList;

    public String getBucketName() {
        return bucketName;
    }

    public List<FileBean> getFileList() {
        return fileList;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setFileList(List<FileBean> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toString() {

        // Prints the whole list through each FileBean's own toString, so the output grows with the
        // list.
        return "T_FileBucket{" +
                "bucketName='" + bucketName + '\'' +
                ", fileList=" + fileList +
                '}';
    }
}
