package com.lzy.okserver.download;

import com.lzy.okserver.ProgressListener;

import java.io.File;

/**
 * Stand-in for OkServer's download.DownloadListener (not served by Maven Central): a listener
 * registered on a DownloadTask under its tag.
 */
public abstract class DownloadListener implements ProgressListener<File> {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }
}
