package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Box photos fetched into the cache one by one and handed to another app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        PhotoSupport.stopAppWork();
        standIn.stop();
    }

    /**
     * The cached file behind a URI the app's FileProvider gave out ("images" is the cache's
     * images folder).
     */
    private static byte[] read(Uri uri) throws Exception {
        assertEquals("images", uri.getPathSegments().get(0));
        return Files.readAllBytes(new File(new File(app().getCacheDir(), "images"), uri.getLastPathSegment()).toPath());
    }

    /** FileProvider keeps the roots it read once per process; each test here has another app folder. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void fetchesThePhotosAndSendsThemOnSkippingOneThatIsGone() throws Exception {
        File box = tmp.newFolder();
        PhotoSupport.writeImage(new File(box, "a.png"));
        PhotoSupport.writeImage(new File(box, "b.png"));
        PhotoSupport.writeImage(new File(box, "gone.png"));
        standIn = PhotoSupport.startWithBox(box);
        PhotoSupport.fetchBoxFiles();
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(
                "" + PhotoSupport.fileId("a.png"), "" + PhotoSupport.fileId("gone.png"), "" + PhotoSupport.fileId("b.png")));
        new File(box, "gone.png").delete();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app(), ShareActivity.class).putExtra("list", ids)).setup().get();
        Intent[] sent = new Intent[1];
        waitUntil("the share", () -> (sent[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent[0].getAction());
        assertEquals("image/*", sent[0].getType());
        List<Uri> uris = sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("cn.backpal.share.fileprovider", uris.get(0).getAuthority());
        assertArrayEquals(Files.readAllBytes(new File(box, "a.png").toPath()), read(uris.get(0)));
        assertArrayEquals(Files.readAllBytes(new File(box, "b.png").toPath()), read(uris.get(1)));
        assertEquals(app().getString(R.string.file_download_count_for_share, 3, 3, 2, 1),
                ((TextView) screen.findViewById(R.id.tv_info)).getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneFileGoesAsASingleStream() throws Exception {
        File box = tmp.newFolder();
        PhotoSupport.writeImage(new File(box, "a.png"));
        standIn = PhotoSupport.startWithBox(box);
        PhotoSupport.fetchBoxFiles();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, new Intent(app(), ShareActivity.class)
                .putExtra("list", new ArrayList<>(Arrays.asList("" + PhotoSupport.fileId("a.png"))))).setup().get();
        Intent[] sent = new Intent[1];
        waitUntil("the share", () -> (sent[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertArrayEquals(Files.readAllBytes(new File(box, "a.png").toPath()), read(sent[0].getParcelableExtra(Intent.EXTRA_STREAM)));
    }
}
