package com.rallerex.storage.settings;

import static com.rallerex.storage.settings.SettingsSupport.app;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.SynchronousFolderActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.SynchronousWeChatActivity;
import com.rallerex.storage.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Group 7: folder and WeChat sync, settings this phone keeps. */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingsTest {

    @Test
    public void folderSyncNeedsStorageAndWeChatSyncGoesOnAfterItsWait() throws Exception {
        SynchronousFolderActivity folder = open(SynchronousFolderActivity.class, null);
        ((SwitchCompat) folder.findViewById(R.id.sw_synchronous)).setChecked(true);
        ShadowActivity.PermissionsRequest asked = shadowOf(folder).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        folder.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(DeviceUtil.isFolderSyncEnabled(app()));
        folder.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(DeviceUtil.isFolderSyncEnabled(app()));
        assertFalse(((SwitchCompat) folder.findViewById(R.id.sw_synchronous)).isChecked());

        SynchronousWeChatActivity weChat = open(SynchronousWeChatActivity.class, null);
        ((SwitchCompat) weChat.findViewById(R.id.sw_synchronous)).setChecked(true);
        assertFalse(DeviceUtil.isWeChatSyncEnabled(app()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(DeviceUtil.isWeChatSyncEnabled(app()));
        assertTrue(((SwitchCompat) open(SynchronousWeChatActivity.class, null).findViewById(R.id.sw_synchronous)).isChecked());
    }
}
