package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/**
 * Stand-in for GSYVideoPlayer's listener.LockClickListener (not served by a registry).
 */
public interface LockClickListener {

    void onClick(View view, boolean lock);
}
