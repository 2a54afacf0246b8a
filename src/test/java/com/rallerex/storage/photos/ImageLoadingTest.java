package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeSettingsActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Images through Glide with the app's module (the box token goes along), a failed
 * thumbnail taken again as the original, and the settings screen's cache size and clear.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    /** Glide as a new process starts it: Robolectric keeps the one an earlier test's app set up. */
    @Before
    public void freshGlide() {
        Glide.tearDown();
    }

    @After
    public void stop() {
        if (standIn != null) {
            standIn.stop();
        }
    }

    private static ImageView imageView() {
        ImageView view = new ImageView(app());
        view.layout(0, 0, 64, 64);
        return view;
    }

    /** Loads as the app's adapters do and waits for the image. */
    private static void load(String url, ImageView view) throws InterruptedException {
        boolean[] loaded = new boolean[1];
        ImageLoader.loadUrlWithCallback(app(), url, view, new com.bumptech.glide.request.RequestOptions(), () -> loaded[0] = true);
        waitUntil(url, () -> loaded[0]);
    }

    @Test
    public void aMissingThumbnailIsTakenAsTheOriginal() throws Exception {
        File original = new File(tmp.newFolder("original"), "a.png");
        PhotoSupport.writeImage(original);
        ImageView view = imageView();
        load(new File(tmp.getRoot(), "thumbnail/a.png").getPath(), view);
        assertTrue(view.getDrawable() != null);
    }

    @Test
    public void boxThumbnailsComeWithTheTokenAndFillTheCacheTheSettingsClear() throws Exception {
        File box = tmp.newFolder();
        PhotoSupport.writeImage(new File(box, "big.png"), 160);
        standIn = PhotoSupport.startWithBox(box);
        PhotoSupport.fetchBoxFiles();
        load(ApiUrls.getPhotoThumbnailUrl(PhotoSupport.fileId("big.png")), imageView());
        File cache = new File(app().getCacheDir(), "image_manager_disk_cache");
        waitUntil("the disk cache", () -> ImageLoader.getDiskCacheSize() >= 0.01);

        MeSettingsActivity settings = Robolectric.buildActivity(MeSettingsActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.tv_cacheSize);
        assertNotEquals("0.00M", size.getText().toString());
        settings.findViewById(R.id.rl_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.00M", size.getText().toString());
        assertEquals(0, ImageLoader.getDiskCacheSize(), 0);
        assertTrue(cache.list() == null || cache.list().length == 0);
    }
}
