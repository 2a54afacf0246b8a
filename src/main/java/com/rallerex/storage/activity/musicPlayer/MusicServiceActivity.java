package com.rallerex.storage.activity.musicPlayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

import com.rallerex.storage.R;
import com.rallerex.storage.activity.file.MoreInfoActivity;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.PermissionChecker;
import com.rallerex.storage.util.LogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * MusicServiceActivity:音乐播放界面，绑定MusicService来控制播放、切歌和进度。
 */

public class MusicServiceActivity extends com.rallerex.storage.BaseActivity implements View.OnClickListener {
    String TAG = "MusicServiceActivity : ";
    MusicService.MusicBinder serviceBinder ;
    private boolean isPlaying = false;
    private SeekBar seekBar;
    private ImageButton playButton;
    private int lastPlayState = 0;
    private TextView positionText;
    private TextView durationText;
    private TextView nameText;
    private Handler uiHandler = new Handler();
    private PlaybackConnection connection;
    private ProgressBar progressBar;


    private void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.hint));
        dialog.setMessage(getString(R.string.please_allow_inform_permission_keep_music_play));
        // Each button is handed a listener that gets this activity.
        dialog.setPositiveButton(R.string.confirm, new PermissionConfirmListener(this));
        dialog.setNegativeButton(R.string.global_cancel, new PermissionCancelListener(this));
        dialog.show();
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        findViewById(R.id.ib_info).setOnClickListener(v -> {
            // serviceBinder is set only once the service connects, so this click handler relies on
            // the connection being made first.
            if (serviceBinder.getCurrentSong() != null) {
                Intent intent = new Intent(this, MoreInfoActivity.class);
                intent.putExtra("bean", serviceBinder.getCurrentSong());
                startActivity(intent);

            }
        });

        progressBar = findViewById(R.id.pb);
        nameText = findViewById(R.id.tv_name);
        seekBar = findViewById(R.id.sb);
        playButton = findViewById(R.id.ib_play);

        playButton.setOnClickListener(this);
        findViewById(R.id.ib_previous).setOnClickListener(this);
        findViewById(R.id.ib_next).setOnClickListener(this);

        positionText = findViewById(R.id.tv_position);
        durationText = findViewById(R.id.tv_duration);
    }

    private void setMusicName(String name) {
        nameText.setText(name);
    }

    @Override
    public void onClick(View v) {
        // Only the next and previous buttons reach the toast at the end, and only when there is no
        // song in that direction.
        int res = 0;
        switch (v.getId()) {
            case R.id.ib_play:
                // lastPlayState holds the last play state reported by the service, so this tap
                // toggles between pause and resume.
                serviceBinder.setPlayState(lastPlayState);
                return;

            case R.id.ib_next:
                if (!serviceBinder.playNext()) {
                    res = R.string.it_is_already_the_last_song;
                } else {
                    return;
                }
                break;

            case R.id.ib_previous:
                if (!serviceBinder.playPrevious()) {
                    res = R.string.it_is_already_the_first_song;
                } else {
                    return;
                }
                break;

            default:
                return;
        }
        showToast(res);
    }


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_music_player);


        // The permission dialog is only shown when notification permission is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!PermissionChecker.isNotificationPermissionGranted()) {
                showPermissionDialog();
            }
        }


        initViews();

        List<FileBean> list = (List<FileBean>) getIntent().getSerializableExtra("list");
        int currentIndex = getIntent().getIntExtra("index", 0);

        Intent intent = new Intent(this, MusicService.class);
        connection = new PlaybackConnection();
        intent.putExtra("index", currentIndex);
        intent.putExtra("list", (Serializable) list);
        // Started and bound with the same intent, so the service outlives a single binding and
        // receives the list and index in onBind().
        startService(intent);
        // BIND_AUTO_CREATE creates the service if startService() has not done so yet.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);


        seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG + " onDestroy ");
        // Unbind from the service
        unbindService(connection);
        final Intent intent = new Intent(this, MusicService.class);
        stopService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class PlaybackConnection implements ServiceConnection, PlaybackCallback {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (MusicService.MusicBinder) service;
            // Reads the duration from the bound player before any song has been prepared.
            resetProgress();
            // Register this connection as the service's playback callback
            serviceBinder.getService().setCallback(this);

            // lastPlayState is still 0 on first connect, so this starts playback of the chosen
            // song.
            serviceBinder.setPlayState(lastPlayState);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void resetProgress() {
            int duration = serviceBinder.getDuration();
            seekBar.setProgress(0);
            seekBar.setMax(duration);
            positionText.setText("--:--");
            durationText.setText(DateTimeUtils.formatDuration(duration / 1000));
        }

        @Override
        public void updatePlayButton(int status, int resource) {
            // -1, sent from onError(), changes only the icon, so the next tap reuses the previous
            // state.
            if (status != -1) {
                lastPlayState = status;
            }
            playButton.setImageResource(resource);
        }

        @Override
        public void updateProgress(int progress, String formatS) {
            // Called from the service's executor thread, so view changes are posted to the main
            // thread.
            uiHandler.post(() -> {
                seekBar.setProgress(progress);
                positionText.setText(formatS);
            });
        }

        @Override
        public void showMusicName(String name) {
            LogUtil.debug(TAG + " musicName ");
            setMusicName(name);
        }

        @Override
        public void setLoading(boolean loading) {
            // May be called off the main thread, for example from the download path, so the change
            // is posted.
            uiHandler.post(() -> {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            });

        }

        @Override
        public void nextMusic() {
            LogUtil.debug(TAG + " nextMusic ");
            // Posted so that the next song starts after the current completion callback has
            // returned.
            uiHandler.post(() -> {
                if (!serviceBinder.playNextOrRestart()) {
                    showToast(R.string.it_is_already_the_last_song);
                }
            });
        }
    }

}
