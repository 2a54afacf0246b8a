package com.rallerex.storage.activity.musicPlayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Confirm" on MusicServiceActivity's notification dialog: the app's notification settings open.
 */
class PermissionConfirmListener implements DialogInterface.OnClickListener {
    private final MusicServiceActivity activity;

    PermissionConfirmListener(MusicServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }
}
