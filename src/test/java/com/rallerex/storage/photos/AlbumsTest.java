package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.album.remote.model.PhotoAlbum;
import com.rallerex.storage.fragment.photo.album.PhotoAlbumFragment;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.showPhotoAlbumPictureActivity.PhotoAlbumPictureActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/** The album list of the photo tab: create (then pick its photos), rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @After
    public void stop() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        PhotoSupport.stopAppWork();
        standIn.stop();
    }

    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private PhotoAlbumFragment albumTab() {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.rallerex.storage.fragment.photo.PhotoFragment) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof PhotoAlbumFragment) {
                        return (PhotoAlbumFragment) f;
                    }
                }
            }
        }
        return null;
    }

    private ListView list() {
        return albumTab().getView().findViewById(R.id.lv);
    }

    /** Album names and photo counts as the list shows them. */
    private List<String> shown() {
        List<String> rows = new ArrayList<>();
        ListView list = list();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_sub_title)).getText());
        }
        return rows;
    }

    private void typeInDialog(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) DownloadFolderTest.find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the box lists, as album name -> id, read the way the app reads it. */
    static JSONObject boxAlbums() throws Exception {
        try (Response r = HttpUtil.getClient().newCall(new Request.Builder().url(ApiUrls.getAlbumListUrl()).build()).execute()) {
            return new JSONObject(r.body().string()).getJSONObject("album_info_list");
        }
    }

    @Test
    public void createsRenamesAndDeletesAlbums() throws Exception {
        File box = tmp.newFolder();
        PhotoSupport.writeImage(new File(box, "a.png"));
        PhotoSupport.writeImage(new File(box, "b.png"));
        standIn = PhotoSupport.startWithBox(box);
        PhotoSupport.fetchBoxFiles();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        main.findViewById(R.id.rb_photo).performClick();
        frame();
        ((ViewGroup) main.findViewById(R.id.sc)).getChildAt(1).performClick();
        frame();
        waitUntil("the empty album list", () -> albumTab().getView().findViewById(R.id.tv_prompt).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.tool_iv).performClick();
        typeInDialog("", DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.picture_album_name_is_empty)));
        main.findViewById(R.id.tool_iv).performClick();
        typeInDialog("Trip", DialogInterface.BUTTON_POSITIVE);
        Intent pick = waitForStart(AddPicture2ThisAlbumActivity.class);
        assertEquals("Trip", pick.getStringExtra("name"));

        // pick a photo for the new album
        AddPicture2ThisAlbumActivity picker = Robolectric.buildActivity(AddPicture2ThisAlbumActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.gv);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the photo added", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        waitUntil("the album listed", () -> shown().contains("Trip 1"));

        // a second album of the same name is refused by the box
        main.findViewById(R.id.tool_iv).performClick();
        typeInDialog("Trip", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> ShadowToast.showedToast(app().getString(R.string.err_box_server_existent_path)));

        // edit mode: a tap renames, the delete icon removes
        main.findViewById(R.id.tool_tv).performClick();
        list().performItemClick(null, 0, 0);
        typeInDialog("Holiday", DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the new name", () -> shown().contains("Holiday 1"));
        assertTrue(boxAlbums().toString().contains("Holiday"));
        ListView list = list();
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        waitUntil("the album gone", () -> shown().isEmpty());
        assertEquals(0, boxAlbums().length());
    }
}
