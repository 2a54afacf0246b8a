/*
 * Plays one file's video from the server with the GSY player, with its thumbnail as the cover
 * image. onCreate reads the FileBean from the bean extra, builds the download and thumbnail URLs,
 * adds the stored token and device id as request headers, and configures the player through an
 * option builder. OrientationUtils handles rotation and fullscreen; it is enabled only in
 * onPrepared. The prepared and paused flags keep configuration changes away from the player before
 * playback starts or while paused. Lifecycle calls go to whichever player is active, the
 * fullscreen window player if one exists.
 */
package com.rallerex.storage.showImagePagerActivity.view;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.util.StringUtil;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.HashMap;

public class VideoActivity extends BaseActivity {

    private  NormalGSYVideoPlayer player;
    private  OrientationUtils orientationUtils;
    private boolean prepared;
    private boolean paused;
    private GSYVideoOptionBuilder optionBuilder;
    private FileBean file;

    /**
     * In fullscreen the library plays in a separate window player, so pause, resume and release
     * must go to it instead of the player from the layout.
     */
    private GSYVideoPlayer getCurrentPlayer(){
        return player.getFullWindowPlayer() != null? player.getFullWindowPlayer() : player;
    }

    private void hideTitleAndBack(){
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Lets orientationUtils restore the orientation before the normal back handling.
        if(orientationUtils != null)
                orientationUtils.backToProtVideo();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded only after onPrepared and while not paused, so a rotation before playback
        // starts or during the background phase leaves the player alone.
        if (prepared && !paused) {
            player.onConfigurationChanged(this, newConfig,orientationUtils);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2);
        player = findViewById(R.id.vv);
        file = (FileBean) getIntent().getSerializableExtra("bean");
        // Without the extra the screen stays open with only a toast; player setup is skipped and
        // orientationUtils stays null.
        if(file == null){
            Toast.makeText(this,getString(R.string.global_unknown_error),Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ApiUrls.getDownloadFileUrl(this,file.getFileId());
        // Standalone ImageView that the builder installs as the cover shown before playback.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadUrl(this, ApiUrls.getPhotoThumbnailUrl(file.getFileId()),imageView);
        hideTitleAndBack();
        orientationUtils = new OrientationUtils(this, player);
        // Headers are sent only when a token is stored; a token equal to "unknown" counts as none,
        // and then client_id is left out too.
        String token = AppPrefs.getBoxToken(this);
        HashMap<String, String> headers = new HashMap<>();
        if(!"unknown".equals(token)) {
            headers.put("x-access-token", token);
            headers.put("client_id", DeviceIdProvider.getDeviceId(this));
        }
        optionBuilder = new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)//设置缩略图
                .setIsTouchWiget(true)//播放时拖动
                .setRotateViewAuto(false)//播放时是否自动旋转
                .setLockLand(false)//全屏时是否锁定横屏
                .setShowFullAnimation(false)//是否使用动画效果
                .setNeedLockFull(true)//是否可以锁屏
                .setSeekRatio(1)//拖动的速度
                .setMapHeadData(headers)//设置请求头
                .setUrl(StringUtil.urlEncode(url))//设置播放链接
                .setCacheWithPlay(true) //是否边播边缓存
                .setVideoTitle(FileUtil.getFileTitle(url))//设置标题
                .setVideoAllCallBack(new GSYSampleCallBack() {//设置回调
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        prepared = true;
                    }
                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if(orientationUtils != null)
                            orientationUtils.backToProtVideo();
                    }
                });
        // Applies every option to the layout's player; the listeners below are set afterwards on
        // the configured player.
        optionBuilder.build(player);
        // Rotates first, then opens the fullscreen window player; while that window is open,
        // getCurrentPlayer returns it.
        player.getFullscreenButton().setOnClickListener(v -> {
            //直接横屏
            orientationUtils.resolveByClick();
            //第一个true是否需要隐藏actionbar
            player.startWindowFullscreen(VideoActivity.this, true, true);
        });
        // Locking the screen disables rotation and unlocking enables it again.
        player.setLockClickListener((view, lock) -> {
            if (orientationUtils != null) {
                orientationUtils.setEnable(!lock);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release runs whether or not playback reached onPrepared.
        if(player != null) {
            // Releases whichever player is active, the fullscreen one if it is still open.
            getCurrentPlayer().release();
        }
        if(orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    protected void onPause() {
        // Marks paused so onConfigurationChanged ignores rotations until onResume clears it.
        getCurrentPlayer().onVideoPause();
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        getCurrentPlayer().onVideoResume();
        super.onResume();
        paused = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky needs KitKat or later. The flags are reapplied every time the window
        // regains focus.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
