package com.lzy.okgo.db;

/** Stand-in for OkGo's db.DownloadManager (not served by Maven Central): the saved download tasks. */
public class DownloadManager extends BaseDao {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
        super("download");
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }
}
