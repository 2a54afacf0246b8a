/*
 * Lists the file actions a screen can request on FileBean items; each call starts work whose
 * outcome FileOperationPresenter reports through FilePositionView callbacks rather than through a
 * return value.
 */
package com.rallerex.storage.showFilePositionActivity.presenter;

import com.rallerex.storage.fragment.filelist.model.FileBean;

import java.util.List;

/**
 * 文件操作接口
 */

public interface FileOperations {

    //重命名文件夹
    void renameFile(FileBean file, String newName);

    void createFolder(String path);

    //删除对应的文件
    void deleteItems(List<FileBean> items);

    //移动文件
    void moveItems(List<FileBean> items, String toPath);

    //加密、解密文件
    void encryptItems(List<FileBean> items, boolean isEncrypted);

    //下载文件
    void downloadItems(List<FileBean> items);

    //复制文件
    void copyItems(List<FileBean> items, String destPath);
}
