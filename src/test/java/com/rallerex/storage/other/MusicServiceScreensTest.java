package com.rallerex.storage.other;

import static com.rallerex.storage.other.OtherSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.musicPlayer.MusicService;
import com.rallerex.storage.activity.musicPlayer.MusicServiceActivity;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Job group 5: the music service plays the playlist from the box's download URLs (the player is
 * the emulated one: no audio decoder runs here), and the screen pauses and skips.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInSetup.start(tmp.newFolder());
        AppPrefs.setBoxToken(app(), "token");
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private static FileBean song(int id, String name) {
        FileBean song = new FileBean(id);
        song.setFileName(name);
        return song;
    }

    /** The URL the service streams a song from, with the headers it sends; known to the emulated player. */
    private static String knownSong(int id) {
        String url = StringUtil.urlEncode(ApiUrls.getDownloadFileUrl(app(), id));
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "1");
        headers.put("session_key", AppPrefs.getSessionId(app()));
        headers.put("x-access-token", "token");
        headers.put("client_id", DeviceIdProvider.getDeviceId(app()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url), headers),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        return url;
    }

    @Test
    public void playsTheBoxPlaylistPausesAndSkips() throws Exception {
        ArrayList<FileBean> playlist = new ArrayList<>();
        playlist.add(song(11, "first.mp3"));
        playlist.add(song(12, "second.mp3"));
        String first = knownSong(11);
        String second = knownSong(12);
        Intent intent = new Intent(app(), MusicServiceActivity.class).putExtra("list", (Serializable) playlist).putExtra("index", 0);
        Intent serviceIntent = new Intent(app(), MusicService.class).putExtra("list", (Serializable) playlist).putExtra("index", 0);
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = mediaPlayer);
        MusicService service = Robolectric.buildService(MusicService.class, serviceIntent).create().get();
        IBinder binder = service.onBind(serviceIntent);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class), binder);
        MediaPlayer player = created[0];
        // a real idle player answers getDuration (read when the screen connects) with 0; the emulated one needs a source
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("idle"), new ShadowMediaPlayer.MediaInfo(0, 0));
        player.setDataSource("idle");

        MusicServiceActivity screen = Robolectric.buildActivity(MusicServiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first.mp3", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(DataSource.toDataSource(first), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        screen.findViewById(R.id.ib_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());

        screen.findViewById(R.id.ib_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals("second.mp3", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
    }
}
