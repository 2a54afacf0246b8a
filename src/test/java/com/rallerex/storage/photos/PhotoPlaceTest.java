package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.photos.PhotoSupport.app;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showImagePagerActivity.ImagePagerActivity;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.FileMetaUtil;
import com.rallerex.storage.util.MemoryStore;
import com.rallerex.storage.util.TransferManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The place where a photo was taken: the upload carries its coordinates to the box, and the
 * photo's details name the place through the map API of the map_host setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPlaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stop() {
        PhotoSupport.stopAppWork();
        standIn.stop();
    }

    /** Every text the pager's detail lists show. */
    private static String details(ImagePagerActivity pager) {
        StringBuilder texts = new StringBuilder();
        collect(pager.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListAdapter rows = ((ListView) view).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                collect(rows.getView(i, null, (ListView) view), texts);
            }
        } else if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void theDetailsNameThePlaceOfTheUploadedPhoto() throws Exception {
        File photo = tmp.newFile("bund.jpg");
        PhotoSupport.writeImage(photo);
        standIn = PhotoSupport.startWithBox(tmp.newFolder());
        UploadModel upload = FileMetaUtil.buildUploadModelFromFile(photo, "/", app(), true);
        upload.getData().setLatitude(31.2304);
        upload.getData().setLongitude(121.4737);
        TransferManager.getInstance().startUpload(upload, app());
        waitUntil("uploaded", () -> TransferManager.getInstance().getUploadHistory().size() == 1);
        PhotoSupport.fetchBoxFiles();

        FileBean stored = StorageDatabase.getInstance().getFile(PhotoSupport.fileId("bund.jpg"));
        MemoryStore.getInstance().put("TAG_IMAGE_PAGER", new ArrayList<>(Collections.singletonList(stored)));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(app(), ImagePagerActivity.class).putExtra("image_index", 0)).setup().get();
        waitUntil("the place", () -> details(pager).contains("北纬31.2304°东经121.4737°"));

        // the map API knows no place off the globe
        assertNull(BoxApi.reverseGeocode(31.2304, 121.4737));
    }
}
