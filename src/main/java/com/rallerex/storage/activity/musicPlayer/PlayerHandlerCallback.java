package com.rallerex.storage.activity.musicPlayer;

import android.os.Handler;
import android.os.Message;

/**
 * MusicService's main-thread messages: 0 = the current song is now on the phone (downloaded),
 * play it.
 */
class PlayerHandlerCallback implements Handler.Callback {
    private final MusicService service;

    PlayerHandlerCallback(MusicService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            service.startPlayback();
            return true;
        }
        return false;
    }
}
