package com.rallerex.storage.fragment.filelist;

import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.filelist.sort.FileLoader;

import java.util.List;

/**
 * An interface of actions on file list.
 */
public interface FileOperations {
    /**
     * Sort order of file list.
     *
     * @return Sort order.
     */
    FileSort getSort();

    /**
     * List files.
     *
     * @param bean     Destination folder.
     * @param offset   Offset of list.
     * @param limit    The maximum number of files to return.
     * @param callback Callback to invoke when the list of files is available.
     */
    void listFiles(FileBean bean, int offset, int limit, FileLoader.LoadCallback callback);

    /**
     * List files.
     *
     * @param category Category of files to list.
     * @param offset   Offset of list.
     * @param limit    The maximum number of files to return.
     * @param callback Callback to invoke when the list of files is available.
     */
    void listFiles(FileCategory category, int offset, int limit, FileLoader.LoadCallback callback);

    /**
     * List files.
     *
     * @param query    The search query.
     * @param offset   Offset of list.
     * @param limit    The maximum number of files to return.
     * @param callback Callback to invoke when the list of files is available.
     */
    void listFiles(String query, int offset, int limit, FileLoader.LoadCallback callback);


    /**
     * Creates a folder at the given path. The created folder is delivered as a FileBean through
     * ItemCallback.onSuccess.
     */
    void createFolder(String path, ItemCallback callback);

    /**
     * Renames the file with the given id. HttpFileOperations always reports 0 and 0 on success, so
     * the counts carry no meaning for this call.
     */
    void rename(int fileId, String newName, CountCallback callback);


    /**
     * Move files to folder.
     *
     * @param files      Files to move.
     * @param targetPath Target path.
     * @param callback   Callback to invoke when the files have been moved.
     */
    void moveFiles(List<FileBean> files, String targetPath, CountCallback callback);

    /**
     * Delete files.
     *
     * @param files     Files to delete.
     * @param completed Whether files are completely deleted.
     * @param callback  Callback to invoke when the files have been deleted.
     */
    void deleteFiles(List<FileBean> files, boolean completed, CountCallback callback);

    /**
     * Copy files.
     *
     * @param files      Files to copy.
     * @param targetPath Target path.
     * @param callback   Callback to invoke when the files have been copied.
     */
    void copyFiles(List<FileBean> files, String targetPath, CountCallback callback);

    /**
     * Encrypt files.
     *
     * @param files       Files to encrypt.
     * @param isEncrypted Whether the encrypted backup of the files is removed instead of created.
     * @param callback    Callback to invoke when the operation has completed.
     */
    void encryptFiles(List<FileBean> files, boolean isEncrypted, CountCallback callback);

    /**
     * Set sort order of file list.
     *
     * @param sort Sort order.
     */
    void setSort(FileSort sort);

    /**
     * Reload files in the specific category.
     *
     * @param category Category of files to reload.
     * @param offset   Offset of list.
     * @param limit    The maximum number of files to return.
     * @param callback Callback to invoke when the list of files is available.
     */
    void reloadFiles(FileCategory category, int offset, int limit, FileLoader.LoadCallback callback);

    /**
     * Reload files in the destination folder.
     *
     * @param bean     Destination folder.
     * @param offset   Offset of list.
     * @param limit    The maximum number of files to return.
     * @param callback Callback to invoke when the list of files is available.
     */
    void reloadFiles(FileBean bean, int offset, int limit, FileLoader.LoadCallback callback);


    /**
     * Result of an operation on several files. A call can succeed for some files and fail for
     * others, so success carries both counts instead of ending as a single failure.
     */
    interface CountCallback {
        /**
         * Invoked when operation is completed successfully.
         *
         * @param succeededCount Number of files the operation succeeded on.
         * @param failedCount    Number of files the operation failed on.
         */
        void onSuccess(int succeededCount, int failedCount);

        /**
         * Invoked when there is an error during the operation.
         *
         * @param error The error message.
         */
        void onError(String error);
    }

    /**
     * Result of an operation that yields one item, such as creating a folder.
     */
    interface ItemCallback {
        /**
         * Invoked when operation is completed successfully.
         *
         * @param item The resulting item.
         */
        void onSuccess(FileBean item);

        /**
         * Invoked when there is an error during the operation.
         *
         * @param error The error message.
         */
        void onError(String error);
    }
}
