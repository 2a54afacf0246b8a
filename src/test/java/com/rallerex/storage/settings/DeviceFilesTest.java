package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.settings.SettingsSupport.app;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static com.rallerex.storage.settings.SettingsSupport.startWithBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.MeDevicesSelectActivity;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.DeviceIdProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Group 6: a device's files on the box, opened for one of the box's devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private File boxFolder;

    @Before
    public void startBox() throws Exception {
        boxFolder = tmp.newFolder();
        standIn = startWithBox(boxFolder);
    }

    @After
    public void stopBox() {
        standIn.stop();
    }

    private static Intent forDevice(String uuid) {
        DeviceInfo device = new DeviceInfo(uuid, uuid, "phone", 3, 0, 0, 0, 1, "phone", null, 0, 0, "");
        return MeDevicesSelectActivity.createIntent(app(), device);
    }

    private static List<FileBean> shown(ListView list) {
        List<FileBean> files = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof FileBean) {
                files.add((FileBean) list.getAdapter().getItem(i));
            }
        }
        return files;
    }

    @Test
    public void listsThePhonesFilesOnTheBoxAndChoosesThemAllAndAnUnknownDeviceClosesTheScreen() throws Exception {
        File phoneFolder = new File(boxFolder, DeviceIdProvider.getBluetoothName());
        phoneFolder.mkdirs();
        Files.write(new File(phoneFolder, "receipt-march.pdf").toPath(), new byte[]{1, 2});
        Files.write(new File(phoneFolder, "beach-sunset.jpg").toPath(), new byte[]{3});

        MeDevicesSelectActivity screen = open(MeDevicesSelectActivity.class, forDevice(DeviceIdProvider.getDeviceId(app())));
        waitUntil("the phone's files", () -> shown(screen.findViewById(R.id.lv)).size() == 2);
        List<FileBean> files = shown(screen.findViewById(R.id.lv));
        assertEquals(new HashSet<>(Arrays.asList("receipt-march.pdf", "beach-sunset.jpg")),
                new HashSet<>(Arrays.asList(files.get(0).getFileName(), files.get(1).getFileName())));
        screen.findViewById(R.id.tool_tv1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tool_select).performClick();
        assertTrue(files.get(0).isFlag() && files.get(1).isFlag());

        MeDevicesSelectActivity unknown = open(MeDevicesSelectActivity.class, forDevice("no-such-device"));
        waitUntil("the screen to close", unknown::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("19"));
    }
}
