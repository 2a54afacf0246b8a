/*
 * Plays a playlist of FileBean songs through one MediaPlayer inside a bound, foreground Android
 * service. Binding supplies the playlist and start index, and the MusicBinder then drives play,
 * pause, resume, skip and seek through the shared playState field (0 stopped, 1 playing, 2
 * paused). startPlayback plays a copy from the download folder when one exists, preparing it
 * synchronously; otherwise it streams the download URL with session headers and starts in
 * onPrepared. A single-thread executor runs this service's run loop to push progress to the
 * PlaybackCallback every 500 ms. When streaming fails, the song is downloaded in the background
 * instead.
 */
package com.rallerex.storage.activity.musicPlayer;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import android.support.v4.app.NotificationCompat;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;
import com.rallerex.storage.ChannelIdHelper;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

/**
 * MusicService:这个Service是用来播放音乐的，整个音乐播放也主要由这个service负责。
 */

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, Runnable {
    private String logTag = "MusicService :";

    MediaPlayer mediaPlayer;
    /**
     * Runs the run() progress loop; with one thread, a loop queued for a new song waits until the
     * previous loop has ended.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private int duration;
    // 0 = stopped, 1 = playing, 2 = paused
    private int playState = 0;
    PlaybackCallback callback;
    Handler handler = new Handler(new PlayerHandlerCallback(this));
    /**
     * Reused for every song: startPlayback clears and refills it before each setDataSource call.
     */
    HashMap<String, String> headers = new HashMap<>();
    /**
     * Set true when run() begins; cleared when playback reaches the duration or in onDestroy,
     * which ends the loop.
     */
    private boolean isProgressUpdating;
    // true when the current song is played from a local file
    private boolean isLocalFile = false;
    /**
     * Position in playlist; the binder only moves it within 0 to size-1, and startPlayback checks
     * it against the size again.
     */
    private int currentIndex;
    private List<FileBean> playlist;


    /**
     * Most playback paths call the callback without a null check, so it must be set before any
     * playback starts.
     */
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind replaces the playlist and index from the "list" and "index" extras; a missing
        // index defaults to 0.
        currentIndex = intent.getIntExtra("index", 0);
        playlist = (List<FileBean>) intent.getSerializableExtra("list");
        return new MusicBinder();
    }

    public class MusicBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }

        public FileBean getCurrentSong() {
            // On an empty playlist List.get throws IndexOutOfBoundsException.
            return playlist.get(currentIndex);
        }

        /**
         * Progress is in milliseconds; the label uses whole seconds, e.g. 125400 ms becomes 125 s
         * for formatDuration.
         */
        public void seekTo(int progress) {
            callback.updateProgress(progress, DateTimeUtils.formatDuration((progress / 1000)));
            mediaPlayer.seekTo(progress);
        }

        public int getDuration() {
            int duration = mediaPlayer.getDuration();
            LogUtil.debug(logTag + " getDuration : " + duration);
            return duration;
        }

        /**
         * The caller passes the current state, and togglePlayback moves away from it: 1 pauses, 2
         * resumes, 0 starts the current song.
         */
        public void setPlayState(int state) {
            playState = state;
            togglePlayback();
        }

        public boolean playNext() {
            // E.g. with 3 songs at index 2, 3 < 3 fails, so nothing changes and false is returned.
            if (currentIndex + 1 < playlist.size()) {
                currentIndex++;
                startPlayback();
                return true;
            } else {
                LogUtil.debug(logTag + " next : " + getString(R.string.it_is_already_the_last_song));
                return false;
            }
        }

        public boolean playPrevious() {
            if (currentIndex - 1 >= 0) {
                currentIndex--;
                startPlayback();
                return true;
            } else {
                LogUtil.debug(logTag + " previous : " + getString(R.string.it_is_already_the_first_song));
                return false;
            }
        }

        /**
         * Like playNext, except that on the last song it rewinds to 0 instead of only returning
         * false.
         */
        public boolean playNextOrRestart() {
            if (currentIndex + 1 < playlist.size()) {
                currentIndex++;
                startPlayback();
                return true;
            } else {
                LogUtil.debug(logTag + " next : " + getString(R.string.it_is_already_the_last_song));
                if (mediaPlayer != null) {
                    callback.resetProgress();
                    mediaPlayer.seekTo(0);
                    // Forcing state 1 makes togglePlayback take the pause branch, so the rewound
                    // song ends up paused at the start with state 2.
                    playState = 1;
                    togglePlayback();
                    startProgressUpdates();
                }
                return false;
            }
        }


        /**
         * For state 0, playState is not set here; startPlayback sets it to 1 for local files, and
         * onPrepared does so for streams.
         */
        private void togglePlayback() {
            LogUtil.debug(logTag + "  currState:" + playState);
            switch (playState) {
                case 1:
                    mediaPlayer.pause();
                    callback.updatePlayButton(2, R.drawable.ic_music_play);
                    playState = 2;
                    break;
                case 2:
                    mediaPlayer.start();
                    callback.updatePlayButton(1, R.drawable.ic_music_pause);
                    playState = 1;
                    break;
                case 0:
                    startPlayback();
                    callback.updatePlayButton(0, R.drawable.ic_music_pause);
                    break;
            }
        }

    }

    final void startPlayback() {
        if (playlist.size() > 0 && currentIndex < playlist.size()) {

            // Same name and folder that downloadCurrentSong writes to, so a finished download is
            // played locally next time.
            File file = new File(AppPrefs.getDownloadPath(RalleRexApplication.appContext), FileUtil.toSafeFileName(playlist.get(currentIndex).getFileName()));

            String path;
            if (file.exists()) {
                path = file.getAbsolutePath();
                isLocalFile = true;
            } else {
                isLocalFile = false;
                path = StringUtil.urlEncode(ApiUrls.getDownloadFileUrl(RalleRexApplication.appContext, playlist.get(currentIndex).getFileId()));
            }


            LogUtil.debug(logTag + "  start path : " + path + " ,,fileName : " + playlist.get(currentIndex).getFileName() + " isLocalFile : " + isLocalFile);
            // Returns the player to the idle state, which setDataSource requires before a new song
            // can be loaded.
            mediaPlayer.reset();
            headers.clear();
            headers.put("version", String.valueOf(1));
            headers.put("session_key", AppPrefs.getSessionId(RalleRexApplication.appContext));
            headers.put("x-access-token", AppPrefs.getBoxToken(RalleRexApplication.appContext));
            headers.put("client_id", DeviceIdProvider.getDeviceId(RalleRexApplication.appContext));
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                LogUtil.debug(entry.getKey());
            }
            callback.showMusicName(playlist.get(currentIndex).getFileName());

            // IOException and SecurityException switch to downloading and return without
            // preparing; the other exceptions are only logged, and preparation is still attempted.
            try {
                mediaPlayer.setDataSource(this, Uri.parse(path), headers);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                LogUtil.debug(logTag + "IOException | SecurityException e");
                downloadCurrentSong();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                LogUtil.debug(logTag + "IllegalArgumentException");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil.debug(logTag + "IllegalStateException e");
            } finally {
                LogUtil.debug(logTag + "finally");
            }

            callback.setLoading(false);
            // Local files are prepared and started at once on this thread; streams use
            // prepareAsync, and onPrepared completes the start.
            if (isLocalFile) {
                try {
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mediaPlayer.start();
                callback.resetProgress();
                startProgressUpdates();
                callback.updatePlayButton(1, R.drawable.ic_music_pause);
                playState = 1;
            } else {
                mediaPlayer.prepareAsync();
            }

        } else {
            Toast.makeText(this, R.string.playlist_is_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist.size() > 0) {
            callback.nextMusic();
        } else {
            Toast.makeText(this, getString(R.string.playlist_is_empty), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // One player serves the whole service lifetime; every listener routes back to this
        // service.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        LogUtil.debug(logTag + "服务 准备播放音乐");
    }

    @Override
    public void onDestroy() {

        // If stop throws IllegalStateException, the catch still clears the loop flag and releases
        // the player; shutdownNow then interrupts the progress thread.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                isProgressUpdating = false;
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            isProgressUpdating = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        executor.shutdownNow();


        super.onDestroy();
        LogUtil.debug(logTag + " onDestroy ");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.debug(logTag + " onError  mp:" + mp + "  what:" + what + "  extra:" + extra);
        downloadCurrentSong();
        callback.updatePlayButton(-1, R.drawable.ic_music_play);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        LogUtil.debug(logTag + " onPrepared : player.start()");
        player.start();
        callback.resetProgress();
        startProgressUpdates();
        callback.updatePlayButton(1, R.drawable.ic_music_pause);
        playState = 1;

        callback.setLoading(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // From Android O a foreground service needs a notification on a channel (id 2 here); older
        // versions use an empty Notification with id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundNotification();
        } else {
            startForeground(1, new Notification());
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        try {
            isProgressUpdating = true;
            duration = mediaPlayer.getDuration();
            LogUtil.debug(logTag + " player.getCurrentPosition() : " + mediaPlayer.getCurrentPosition() + " seekBarMax : " + duration);
            while (isProgressUpdating) {
                // E.g. with a 200000 ms duration, position 199800 reports and sleeps again, while
                // 200000 ends the loop.
                if (mediaPlayer.getCurrentPosition() < duration) {
                    callback.updateProgress(mediaPlayer.getCurrentPosition(), DateTimeUtils.formatDuration((mediaPlayer.getCurrentPosition() / 1000)));
                    try {
                        // An interrupt is only logged; the loop then ends only once
                        // isProgressUpdating is false or an exception leaves it.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    isProgressUpdating = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createForegroundNotification() {
        String NOTIFICATION_CHANNEL_ID = ChannelIdHelper.getChannelId();
        String channelName = "My Background Service";
        // IMPORTANCE_NONE keeps the channel's notifications from showing or making a sound.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_round)
                .setContentTitle(getString(R.string.bakpal_is_running))
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    /**
     * Does nothing without write permission or when the file is already in the download folder;
     * otherwise it shows loading and queues the request, and SongDownloadCallback receives the
     * target file.
     */
    private void downloadCurrentSong() {
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        LogUtil.debug(logTag + "开始下载");
        File file = new File(AppPrefs.getDownloadPath(this), FileUtil.toSafeFileName(playlist.get(currentIndex).getFileName()));
        if (file.exists()) {
            return;
        }
        callback.setLoading(true);

        String url = ApiUrls.getDownloadFileUrl(this, playlist.get(currentIndex).getFileId());

        // The URL is encoded with the same StringUtil.urlEncode that startPlayback uses for
        // streaming.
        url = StringUtil.urlEncode(url);


        Request.Builder builder = new Request.Builder();

        builder.url(url);
        HttpUtil.enqueue(builder.build(), new SongDownloadCallback(this, file));
    }

    /**
     * Queues run() on the single thread; a task queued while a loop runs starts only after that
     * loop ends.
     */
    private void startProgressUpdates() {
        executor.execute(this);
    }
}
