package com.lzy.okgo.db;

/** Stand-in for OkGo's db.UploadManager (not served by Maven Central): the saved upload tasks. */
public class UploadManager extends BaseDao {

    private static final UploadManager INSTANCE = new UploadManager();

    private UploadManager() {
        super("upload");
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }
}
