/*
 * Plays the list of FileBean entries passed in the intent, starting at the given index, with
 * previous, next, play/pause and a seek bar. For each track playCurrent first looks for a copy in
 * the download folder and prepares it at once. Otherwise it streams from the server URL with token
 * and device-id headers through prepareAsync, and onPrepared finishes the start. A failure to set
 * the source, or a player error, calls downloadAndPlay, which saves the file and calls playCurrent
 * again so the local copy is found. Once playback starts, run is queued on the single-thread
 * executor to poll the position and pass the text to progressHandler on the main thread.
 */
package com.rallerex.storage.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.file.MoreInfoActivity;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.IoUtil;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.PermissionDialog;
import com.rallerex.storage.util.PermissionUtil;
import com.rallerex.storage.util.StatusBarUtil;
import com.rallerex.storage.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own listener for the player, the buttons and the seek bar, and as the Runnable for
 * the progress loop handed to the executor.
 */
public class MusicPlayerActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {

    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private TextView nameText;
    private MediaPlayer player;
    /**
     * Position in playlist of the track being played; it is set from the intent's index extra and
     * moved by playPrevious and playNext only within the list bounds.
     */
    private int currentIndex = 0;
    /**
     * Loop flag for run, shared between threads; run sets it true on entry, and it is cleared when
     * the position reaches the seek bar maximum or in onDestroy.
     */
    private boolean progressRunning = true;
    private List<FileBean> playlist;
    /**
     * Set by playCurrent to choose between a synchronous prepare for a file on disk and
     * prepareAsync for a stream.
     */
    private boolean isLocalFile = false;
    /**
     * 0 before any track has played, 1 while playing, 2 while paused; togglePlayback switches on
     * it, and both start paths set it to 1.
     */
    private int playState = 0;
    private View progressBar;
    /**
     * One worker thread, so progress loops run one at a time: a loop queued for a new track starts
     * only after the previous loop has exited.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Must run after setContentView. Reads the playlist and start index from the intent, creates
     * the player with this activity as every listener, and then calls togglePlayback, which starts
     * the first track because playState is 0.
     */
    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener((v) -> finish());
        findViewById(R.id.ib_info).setOnClickListener(v -> {
            Intent intent = new Intent(MusicPlayerActivity.this, MoreInfoActivity.class);
            intent.putExtra("bean", playlist.get(currentIndex));
            startActivity(intent);
        });
        nameText = findViewById(R.id.tv_name);
        positionText = findViewById(R.id.tv_position);
        durationText = findViewById(R.id.tv_duration);
        previousButton = findViewById(R.id.ib_previous);
        nextButton = findViewById(R.id.ib_next);
        playButton = findViewById(R.id.ib_play);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar = findViewById(R.id.sb);
        // Unchecked cast; the caller must put a serializable List of FileBean under list, because
        // the later size and get calls use it directly.
        playlist = (List<FileBean>) getIntent().getSerializableExtra("list");
        currentIndex = getIntent().getIntExtra("index", 0);
        progressBar = findViewById(R.id.pb);
        player = new MediaPlayer();
        player.setOnBufferingUpdateListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        togglePlayback();
    }

    /**
     * In state 0 the pause icon is shown at once, although playCurrent sets state 1 only after the
     * player starts; states 1 and 2 pause or resume the player that is already prepared.
     */
    private void togglePlayback() {
        switch (playState) {
            case 0: {
                playCurrent();
                playButton.setImageResource(R.drawable.ic_music_pause);
                break;
            }
            case 1: {
                player.pause();
                playButton.setImageResource(R.drawable.ic_music_play);
                playState = 2;
                break;
            }
            case 2: {
                player.start();
                playButton.setImageResource(R.drawable.ic_music_pause);
                playState = 1;
                break;
            }
        }
    }

    /**
     * With currentIndex 0 the check is -1 >= 0, which fails, so only the toast is shown and the
     * index stays.
     */
    private void playPrevious() {
        if (currentIndex - 1 >= 0) {
            currentIndex--;
            playCurrent();
        } else {
            Toast.makeText(this, "当前已经是第一首歌曲了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With 3 tracks and currentIndex 2 the check is 3 < 3, which fails, so the index stays and
     * only the toast is shown; onCompletion relies on this to stop after the last track.
     */
    private void playNext() {
        if (currentIndex + 1 < playlist.size()) {
            currentIndex++;
            playCurrent();
        } else {
            Toast.makeText(this, "当前已经是最后一首歌曲了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request headers for streaming, reused across tracks and refilled in playCurrent with the
     * current token and device id.
     */
    HashMap<String, String> headers = new HashMap<>();

    /**
     * Shared entry for every track change; the whole body is skipped with a toast when the list is
     * empty or the index is past its end.
     */
    private void playCurrent() {
        if (playlist.size() > 0 && currentIndex < playlist.size()) {
            // Uses the same name that downloadAndPlay writes to, so after a download this branch
            // finds the file and plays it from disk.
            File musicFile = new File(AppPrefs.getDownloadPath(MusicPlayerActivity.this), FileUtil.toSafeFileName(playlist.get(currentIndex).getFileName()));
            String path;
            if (musicFile.exists()) {
                path = musicFile.getAbsolutePath();
                isLocalFile = true;
            } else {
                isLocalFile = false;
                path = ApiUrls.getDownloadFileUrl(this, playlist.get(currentIndex).getFileId());
                path = StringUtil.urlEncode(path);
            }
            // setDataSource is allowed only in the idle state, and reset returns the player there
            // from whatever state the previous track left it in.
            player.reset();
            headers.clear();
            headers.put("x-access-token", AppPrefs.getBoxToken(this));
            headers.put("client_id", DeviceIdProvider.getDeviceId(this));
            // Only the header names are logged.
            for (Map.Entry<String, String> x : headers.entrySet()) {//debug
                LogUtil.debug(x.getKey());
            }
            nameText.setText(playlist.get(currentIndex).getFileName());
            try {//设置播放路径
                // On IOException or SecurityException it falls back to downloading, and the return
                // skips preparing. Other exceptions also return without preparing.
                player.setDataSource(MusicPlayerActivity.this, Uri.parse(path), headers);
            } catch (IOException | SecurityException e) {
                ThrowableExtension.printStackTrace(e);
                LogUtil.debug("1");
                downloadAndPlay();//如果在线播放失败 尝试下载后播放
                return;
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
                LogUtil.debug("111");
                return;
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
                LogUtil.debug("2221");
                return;
            } finally {
                // Runs on every path, including the returns in the catch blocks.
                LogUtil.debug("cuo wu ");
            }
            // A local file prepares synchronously, so its duration is known before initProgress
            // sets the seek bar maximum.
            if (isLocalFile) {
                progressBar.setVisibility(View.GONE);
                try {
                    player.prepare();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    LogUtil.debug("11111111");
                    // If prepare fails, the method returns with playState unchanged and no
                    // progress loop queued.
                    return;
                }
                player.start();
                initProgress();
                // Queues run; with the single-thread executor it waits if an earlier loop has not
                // yet exited.
                executor.execute(this);
                playButton.setImageResource(R.drawable.ic_music_pause);
                playState = 1;
            } else {
                // means now it's network stream.  cannot invoke prepare().
                player.prepareAsync();
            }
        } else {
            Toast.makeText(MusicPlayerActivity.this, "播放列表为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs write permission; without it the dialog asks for request code 2, and
     * onRequestPermissionsResult calls this method again on grant. If the target file already
     * exists it returns at once without downloading. Otherwise the body is written in 2 KB chunks
     * on the OkHttp thread, and playCurrent is posted back to the main thread to play the saved
     * copy.
     */
    private void downloadAndPlay() {
        if (!PermissionUtil
                .hasPermission(MusicPlayerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionDialog.showPermissionDialog(2, MusicPlayerActivity.this, new PermissionDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(MusicPlayerActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                }
            });
            return;
        }
        LogUtil.debug("开始下载");
        progressBar.setVisibility(View.VISIBLE);

        // Declared final so the callbacks can use it; the name matches the one playCurrent checks.
        final File localFile = new File(AppPrefs.getDownloadPath(MusicPlayerActivity.this), FileUtil.toSafeFileName(playlist.get(currentIndex).getFileName()));
        if (localFile.exists()) {
            return;
        }

        Request request = new Request.Builder()
                .url(ApiUrls.getDownloadFileUrl(MusicPlayerActivity.this, playlist.get(currentIndex).getFileId()))
                .build();

        HttpUtil.enqueue(request, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back off the main thread, so view changes are posted with
                        // runOnUiThread.
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(MusicPlayerActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream in = null;
                        FileOutputStream out = null;
                        try {
                            in = response.body().byteStream();
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                            out = new FileOutputStream(localFile);
                            byte[] buf = new byte[2048];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            out.flush();
                            // player is null after onDestroy, so a download that finishes after
                            // the activity is gone does not restart playback.
                            if (player != null) {
                                runOnUiThread(() -> playCurrent());
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            // The output is closed before the delete so the partial file is not
                            // left open; this catch handles both the status error and any read or
                            // write failure.
                            IoUtil.closeQuietly(out);
                            localFile.delete();
                        } finally {
                            IoUtil.closeQuietly(in);
                            IoUtil.closeQuietly(out);
                        }
                    }
                }
        );
    }

    /**
     * Called only after the player is prepared. getDuration is in milliseconds, used directly as
     * the seek bar maximum and divided by 1000 for the text: for 215000 ms the maximum is 215000
     * and formatDuration gets 215.
     */
    private void initProgress() {
        seekBar.setMax(player.getDuration());
        seekBar.setProgress(0);
        durationText.setText(DateTimeUtils.formatDuration(player.getDuration() / 1000));
        positionText.setText(DateTimeUtils.formatDuration(0));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Converts the buffered percentage to the seek bar's millisecond scale; for example, a
        // 200000 ms track at 40 percent gives 80000.
        seekBar.setSecondaryProgress(mp.getDuration() * percent / 100);
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            togglePlayback();
        } else if (v == previousButton) {
            playPrevious();
        } else if (v == nextButton) {
            playNext();
        }
    }

    /**
     * Advances automatically; on the last track playNext only shows its toast, so playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist.size() > 0) {
            playNext();
        } else {
            Toast.makeText(this, "播放列表为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black));
        initViews();
    }

    /**
     * Clears progressRunning first so the worker loop ends. stop can throw IllegalStateException
     * when the player was never prepared, and catching it lets reset and release still run. player
     * is then set to null for the download callback's check, and shutdown lets a running loop
     * finish but refuses new tasks.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            progressRunning = false;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            }
            player.reset();
            player.release();
            player = null;
        }
        executor.shutdown();

        super.onDestroy();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion and skip to the next track. The player is reset, the track is fetched to disk,
     * and the labels are cleared; playState is left as it was.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        Toast.makeText(this, "播放错误,正在重试", Toast.LENGTH_SHORT).show();
        downloadAndPlay();//下载后播放
        playButton.setImageResource(R.drawable.ic_music_play);
        positionText.setText("00:00");
        durationText.setText("00:00");
        return true;
    }

    /**
     * Reached only through prepareAsync for streams; it repeats the steps playCurrent takes after
     * a synchronous prepare.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        initProgress();
        executor.execute(this);
        playButton.setImageResource(R.drawable.ic_music_pause);
        playState = 1;
    }

    /**
     * Only drags by the user seek; the setProgress calls from run arrive with fromUser false, so
     * they do not feed back into seekTo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            try {
                player.seekTo(progress);
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Request code 2 is the one downloadAndPlay uses; a grant retries the download, a denial shows
     * a message, and an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 2) {//文件下载权限申请
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAndPlay();
                } else {
                    showToast(R.string.error_read_storage_permission_denied);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Progress loop run on the executor thread: every 500 ms it moves the seek bar to the current
     * position and sends the formatted seconds to progressHandler. It ends when the position
     * reaches the seek bar maximum, when progressRunning is cleared, or when a player call throws,
     * for example after onDestroy has set player to null.
     */
    @Override
    public void run() {
        try {
            progressRunning = true;
            while (progressRunning) {
                if (player.getCurrentPosition() < seekBar.getMax()) {
                    seekBar.setProgress(player.getCurrentPosition());
                    // Message code 1 is the only one progressHandler handles; the position is
                    // converted from milliseconds to seconds before formatting.
                    Message msg = progressHandler.obtainMessage(1, DateTimeUtils.formatDuration(player.getCurrentPosition() / 1000));
                    progressHandler.sendMessage(msg);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    progressRunning = false;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Created during construction on the main thread, so it uses the main looper and the position
     * text is set on the UI thread.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    positionText.setText(msg.obj.toString());
                    break;
                }
            }
            return false;
        }
    });
}
