package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.files.FilesSupport.app;
import static com.rallerex.storage.files.FilesSupport.names;
import static com.rallerex.storage.files.FilesSupport.openFileTab;
import static com.rallerex.storage.files.FilesSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.MusicPlayerActivity;
import com.rallerex.storage.activity.PDFPreviewActivity;
import com.rallerex.storage.activity.TxtReaderActivity;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.showImagePagerActivity.view.VideoActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Video, music, text and PDF files open from the file tab in their players and viewers. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private MainActivity main;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void start() throws Exception {
        File box = tmp.newFolder();
        Files.write(new File(box, "clip.mp4").toPath(), new byte[100]);
        Files.write(new File(box, "one.mp3").toPath(), "first song".getBytes());
        Files.write(new File(box, "two.mp3").toPath(), "second song".getBytes());
        Files.write(new File(box, "read me.txt").toPath(), "line one\nline two".getBytes());
        Files.write(new File(box, "doc.pdf").toPath(), "%PDF-1.4".getBytes());
        standIn = FilesSupport.startBound(box);
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        main = openFileTab();
        waitUntil("the root", () -> names(main).size() == 5);
    }

    @After
    public void stop() {
        ShadowMediaPlayer.setCreateListener(null);
        FilesSupport.stop(standIn);
    }

    @Test
    public void videoStreamsFromTheBox() throws Exception {
        tapRow(main, "clip.mp4");
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pages = pager.findViewById(R.id.vp);
        ((android.support.v4.app.Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem()))
                .getView().findViewById(R.id.iv_video_play).performClick();
        Intent intent = shadowOf(pager).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView view = FilesSupport.find(video.findViewById(R.id.vv), VideoView.class);
        // the player view keeps what it streams: the box download, with the box token
        assertEquals(StringUtil.urlEncode(standIn.boxUrl() + "/files/download_v2?path=/clip.mp4"),
                String.valueOf(field(view, "mUri")));
        assertEquals(AppPrefs.getBoxToken(app()), ((java.util.Map<?, ?>) field(view, "mHeaders")).get("x-access-token"));
    }

    @Test
    public void musicPlaysTheListAndFallsBackToADownloadedCopy() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        tapRow(main, "one.mp3");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        MusicPlayerActivity music = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        MediaPlayer player = players.get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(StringUtil.urlEncode(standIn.boxUrl() + "/files/download_v2?path=/one.mp3")),
                shadowOf(player).getDataSource());
        assertEquals("one.mp3", ((TextView) music.findViewById(R.id.tv_name)).getText().toString());

        music.findViewById(R.id.ib_next).performClick();
        assertEquals("two.mp3", ((TextView) music.findViewById(R.id.tv_name)).getText().toString());

        // the stream fails: the song is downloaded into the download folder and the copy plays
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        File copy = new File(AppPrefs.getDownloadPath(app()), "two.mp3");
        waitUntil("the local copy playing", () -> shadowOf(player).getDataSource().equals(DataSource.toDataSource(copy.getAbsolutePath()))
                && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("second song", new String(Files.readAllBytes(copy.toPath())));
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = VideoView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void textAndPdfOpenInTheirViewers() throws Exception {
        tapRow(main, "read me.txt");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TxtReaderActivity.class.getName(), intent.getComponent().getClassName());
        TxtReaderActivity text = Robolectric.buildActivity(TxtReaderActivity.class, intent).setup().get();
        waitUntil("the text", () -> ((TextView) text.findViewById(R.id.tv_title)).getText().toString().equals("line one\nline two\n"));
        assertTrue(new File(AppPrefs.getDownloadPath(app()), "read me.txt").exists());

        tapRow(main, "doc.pdf");
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFPreviewActivity.class.getName(), intent.getComponent().getClassName());
        PDFPreviewActivity pdf = Robolectric.buildActivity(PDFPreviewActivity.class, intent).setup().get();
        waitUntil("the pdf", () -> ((TextView) pdf.findViewById(R.id.pdf_view)).getText().toString().startsWith("doc.pdf"));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(AppPrefs.getDownloadPath(app()), "doc.pdf").toPath())));
    }
}
