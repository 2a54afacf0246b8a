/*
 * Holds a storage report: an error code, a message and five long figures for file capacity, file
 * count, user capacity, available capacity and backup size. All of them are set and read through
 * plain accessors, with no checks between them.
 */
package com.rallerex.storage.bean;

public class StorageCapacity {
    private int  error_code;
    private String msg;
    private long file_capacity;
    private long file_number;
    private long user_capacity;
    private long available_capacity;
    private long backup_size;

    public int getError_code() {
        return error_code;
    }

    public long getAvailable_capacity() {
        return available_capacity;
    }

    public long getBackup_size() {
        return backup_size;
    }

    public long getFile_capacity() {
        return file_capacity;
    }

    public long getFile_number() {
        return file_number;
    }

    public String getMsg() {
        return msg;
    }

    public long getUser_capacity() {
        return user_capacity;
    }

    public void setAvailable_capacity(long available_capacity) {
        this.available_capacity = available_capacity;
    }

    public void setBackup_size(long backup_size) {
        this.backup_size = backup_size;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setFile_capacity(long file_capacity) {
        this.file_capacity = file_capacity;
    }

    public void setFile_number(long file_number) {
        this.file_number = file_number;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUser_capacity(long user_capacity) {
        this.user_capacity = user_capacity;
    }

    @Override
    public String toString() {
        // Only the four capacity and count figures are printed; error_code, msg and backup_size
        // are left out. Each long is boxed for %s, so a file_capacity of 1024 and a file_number of
        // 3 print as "fileCapacity = 1024, fileNumber = 3, …".
        return String.format("fileCapacity = %s, fileNumber = %s, userCapacity = %s, availableCapacity = %s",
                file_capacity, file_number, user_capacity, available_capacity);
    }
}
