package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static com.rallerex.storage.photos.PhotoSupport.fileId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.ShareActivity;
import com.rallerex.storage.fragment.album.presenter.AlbumListCallback;
import com.rallerex.storage.fragment.album.remote.AlbumRemoteSourceImpl;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showPhotoAlbumPictureActivity.PhotoAlbumPictureActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2OthreAlbumActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.view.activity.AddPicture2ThisAlbumActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** One album's pictures: add to another album, share, remove from the album, delete, add to this one. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPicturesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private PhotoAlbumPictureActivity screen;

    @After
    public void stop() {
        PhotoSupport.stopAppWork();
        standIn.stop();
    }

    private static JSONObject post(String url, FormBody body) throws Exception {
        try (Response r = HttpUtil.getClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The box's ids of the album's files. */
    private static String boxAlbum(String id) throws Exception {
        try (Response r = HttpUtil.getClient().newCall(new Request.Builder().url(ApiUrls.getAlbumFileListUrl(id)).build()).execute()) {
            return new JSONObject(r.body().string()).getJSONArray("file_id_list").toString();
        }
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        GridView grid = screen.findViewById(R.id.gv);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((FileBean) grid.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }

    private void select(String name) {
        GridView grid = screen.findViewById(R.id.gv);
        grid.performItemClick(null, shown().indexOf(name), 0);
    }

    @Test
    public void movesSharesRemovesAndDeletesPictures() throws Exception {
        File box = tmp.newFolder();
        PhotoSupport.writeImage(new File(box, "a.png"));
        PhotoSupport.writeImage(new File(box, "b.png"));
        standIn = PhotoSupport.startWithBox(box);
        PhotoSupport.fetchBoxFiles();
        String trip = post(ApiUrls.getAddAlbumUrl(), new FormBody.Builder().add("album_name", "Trip").build()).getString("album_id");
        String home = post(ApiUrls.getAddAlbumUrl(), new FormBody.Builder().add("album_name", "Home").build()).getString("album_id");
        post(ApiUrls.getAddPhotoToAlbumUrl(), new FormBody.Builder().add("album_id", trip)
                .add("file_id_list", "[" + fileId("a.png") + ", " + fileId("b.png") + "]").build());
        // the album list the photo tab loaded and keeps
        List<PhotoAlbum> albums = new ArrayList<>();
        new AlbumRemoteSourceImpl(app()).loadAlbums(new AlbumListCallback() {
            @Override
            public void onLoaded(List<PhotoAlbum> items) {
                albums.addAll(items);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        waitUntil("the album list", () -> albums.size() == 2);
        PhotoAlbum tripAlbum = albums.get(1);
        assertEquals("Trip", tripAlbum.getAlbumName());

        screen = Robolectric.buildActivity(PhotoAlbumPictureActivity.class, new Intent(app(), PhotoAlbumPictureActivity.class)
                .putExtra("bean", tripAlbum).putExtra("id", Integer.parseInt(trip))).setup().get();
        waitUntil("the album's pictures", () -> shown().size() == 2);

        // nothing selected: "add" picks more pictures for this album
        screen.findViewById(R.id.tv_choose).performClick();
        screen.findViewById(R.id.tv_addto).performClick();
        assertEquals(Integer.parseInt(trip), waitForStart(AddPicture2ThisAlbumActivity.class).getIntExtra("id", 0));

        select("a.png");
        screen.findViewById(R.id.ib_share).performClick();
        assertEquals("" + fileId("a.png"), ((List<?>) waitForStart(ShareActivity.class).getSerializableExtra("list")).get(0));
        screen.findViewById(R.id.tv_addto).performClick();
        Intent addTo = waitForStart(AddPicture2OthreAlbumActivity.class);
        AddPicture2OthreAlbumActivity other = Robolectric.buildActivity(AddPicture2OthreAlbumActivity.class, addTo).setup().get();
        ListView others = other.findViewById(R.id.lv);
        assertEquals(1, others.getAdapter().getCount());
        others.performItemClick(null, 0, 0);
        waitUntil("added to Home", other::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertEquals("[" + fileId("a.png") + "]", boxAlbum(home));
        Object before = ((GridView) screen.findViewById(R.id.gv)).getAdapter();
        shadowOf(screen).receiveResult(addTo, Activity.RESULT_OK, null);
        waitUntil("the album reloaded", () -> ((GridView) screen.findViewById(R.id.gv)).getAdapter() != before);
        assertEquals(2, shown().size());

        // remove a.png from the album; it stays on the box
        screen.findViewById(R.id.tv_choose).performClick();
        select("a.png");
        screen.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_deleteFromAlbum).performClick();
        waitUntil("a.png out of the album", () -> !shown().contains("a.png"));
        assertEquals("[" + fileId("b.png") + "]", boxAlbum(trip));

        // delete b.png from the box
        screen.findViewById(R.id.tv_choose).performClick();
        select("b.png");
        screen.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitUntil("b.png deleted", () -> shown().isEmpty());
        assertFalse(new File(box, "b.png").exists());
        assertEquals("[]", boxAlbum(trip));
    }
}
