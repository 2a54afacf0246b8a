package com.rallerex.storage.activity.musicPlayer;

import android.content.DialogInterface;

/**
 * "Cancel" on MusicServiceActivity's notification dialog: the music plays on without it.
 */
class PermissionCancelListener implements DialogInterface.OnClickListener {
    private final MusicServiceActivity activity;

    PermissionCancelListener(MusicServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
