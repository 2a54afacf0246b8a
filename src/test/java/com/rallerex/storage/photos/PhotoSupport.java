package com.rallerex.storage.photos;

import static com.rallerex.storage.StandInSetup.joinWifi;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.database.DatabaseHelper;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.LoginManager;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;
import com.rallerex.storage.util.TransferManager;

import org.robolectric.Robolectric;

import javax.imageio.ImageIO;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the photo tests share: a phone logged in with its box bound, box login done, as after the binding screens. */
final class PhotoSupport {
    static final String PHONE = "13000000001";

    private PhotoSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in on the box folder; the account logged in and the box bound, so the app holds a box token. */
    static StandIn startWithBox(File boxFolder) throws Exception {
        joinWifi("HomeWiFi");
        StandIn standIn = StandInSetup.start(boxFolder);
        Request request = new Request.Builder().url(ApiUrls.getLoginUrl())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"),
                        ProtocolCodec.login(PHONE, "PASSWORD_PLACEHOLDER", "unknown"))).build();
        try (Response response = HttpUtil.getClient().newCall(request).execute()) {
            AppPrefs.setSessionId(app(), response.header("session-id"));
            ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
            ObjectFileStore.writeToFile(ProtocolCodec.parseLoginResponse(result.getBufferData()), "LOGINRESPBEAN");
        }
        AppPrefs.setAccountNumber(app(), PHONE);
        Robolectric.buildActivity(FSBoxFindAndBindActivity.class,
                new Intent(app(), FSBoxFindAndBindActivity.class).putExtra("account", PHONE)).setup();
        waitForStart(MainActivity.class);
        // the box login that LoginManager.login makes once discovery has found the box again
        String[] login = new String[1];
        Method loginToBox = LoginManager.class.getDeclaredMethod("loginToBox", LoginManager.LoginCallback.class);
        loginToBox.setAccessible(true);
        loginToBox.invoke(LoginManager.getLoginManager(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                login[0] = "ok";
            }

            @Override
            public void onError(String errorMsg) {
                login[0] = errorMsg;
            }
        });
        waitUntil("box login", () -> login[0] != null);
        assertEquals("ok", login[0]);
        return standIn;
    }

    /**
     * Opens the local database of this test's app as a new process does (Robolectric keeps the
     * one the first test's app opened) and returns what it replaced, for {@link #keepDatabase}.
     */
    static Object[] freshDatabase() throws ReflectiveOperationException {
        Object[] kept = keepDatabase(new Object[2]);
        StorageDatabase.init(app());
        return kept;
    }

    /** Puts the given database objects back (nulls open a new one) and returns those replaced. */
    static Object[] keepDatabase(Object[] instances) throws ReflectiveOperationException {
        Object[] replaced = new Object[2];
        Class<?>[] types = {DatabaseHelper.class, StorageDatabase.class};
        for (int i = 0; i < 2; i++) {
            Field instance = types[i].getDeclaredField("instance");
            instance.setAccessible(true);
            replaced[i] = instance.get(null);
            instance.set(null, instances[i]);
        }
        return replaced;
    }

    /** The box's files fetched into the local database, as the app's update does after the box login. */
    static void fetchBoxFiles() throws InterruptedException {
        int[] done = new int[]{-1};
        GlobalUpdater.getInstance().startUpdate(new GlobalUpdater.UpdateCallback() {
            @Override
            public void onUpdateFinished(int fileCount) {
                done[0] = fileCount;
            }

            @Override
            public void onUpdateFailed(String errorMessage) {
                done[0] = -2;
            }
        });
        waitUntil("the box's files", () -> done[0] != -1);
        assertTrue(done[0] >= 0);
    }

    /** The id the box gave the file of this name, as the local database holds it. */
    static int fileId(String name) {
        try (Cursor c = StorageDatabase.getInstance().getReadDatabase()
                .rawQuery("select FILE_ID from t_file where FileName = ?", new String[]{name})) {
            assertTrue("no file " + name, c.moveToFirst());
            return c.getInt(0);
        }
    }

    /** A small picture (PNG or JPEG by its name), as a phone's photo. */
    static void writeImage(File file) throws IOException {
        writeImage(file, 8);
    }

    /** A picture of side by side pixels of noise, so that its size grows with it. */
    static void writeImage(File file, int side) throws IOException {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(side);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                image.setRGB(x, y, noise.nextInt());
            }
        }
        ImageIO.write(image, file.getName().endsWith(".png") ? "png" : "jpg", file);
    }

    /**
     * The transfers and the box's phone-list polling are app-wide: none is left running into the
     * next test.
     */
    static void stopAppWork() {
        TransferManager.getInstance().releaseResources();
        DeviceManager.getInstance().stopRefreshing();
    }
}
