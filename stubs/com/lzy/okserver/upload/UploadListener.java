package com.lzy.okserver.upload;

import com.lzy.okserver.ProgressListener;

/**
 * Stand-in for OkServer's upload.UploadListener (not served by Maven Central): a listener
 * registered on an UploadTask under its tag.
 */
public abstract class UploadListener<T> implements ProgressListener<T> {

    public final Object tag;

    public UploadListener(Object tag) {
        this.tag = tag;
    }
}
