package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's builder.GSYVideoOptionBuilder (not served by a registry): collects
 * the URL, headers, title and callback and hands them to the player. The other options are
 * accepted and have no effect on the stand-in player.
 */
public class GSYVideoOptionBuilder {

    private String url;
    private Map<String, String> headers;
    private String title;
    private GSYSampleCallBack callBack;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setSeekRatio(float ratio) {
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String title) {
        this.title = title;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void build(GSYVideoPlayer player) {
        player.setUp(url, headers, title, callBack);
    }
}
