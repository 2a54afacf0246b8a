package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's video.base.GSYVideoPlayer (not served by a registry): a frame with
 * the platform VideoView, a title, a back button and a full-screen button. It plays one URL with
 * the given request headers and reports onPrepared to the callback.
 */
public class GSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final TextView titleView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private GSYSampleCallBack callBack;
    private String url;
    private int position;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        backButton = new ImageView(context);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        videoView.setOnPreparedListener(mp -> {
            if (callBack != null) {
                callBack.onPrepared(url);
            }
        });
    }

    /** Called by GSYVideoOptionBuilder.build: sets the source and starts playing. */
    public void setUp(String url, Map<String, String> headers, String title, GSYSampleCallBack callBack) {
        this.url = url;
        this.callBack = callBack;
        titleView.setText(title);
        videoView.setVideoURI(Uri.parse(url), headers);
        videoView.start();
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return null;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public void setLockClickListener(LockClickListener listener) {
    }

    /** Shows the player over the whole window; the stand-in only hides the system bars. */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return this;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils) {
    }

    public void onVideoPause() {
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void onVideoResume() {
        if (url != null) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    public void release() {
        videoView.stopPlayback();
    }
}
