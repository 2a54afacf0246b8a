package com.rallerex.storage.activity.musicPlayer;

import android.widget.SeekBar;

/**
 * Dragging MusicServiceActivity's seek bar moves the song to where it is let go.
 */
class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final MusicServiceActivity activity;

    PlayerSeekBarListener(MusicServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.serviceBinder.seekTo(seekBar.getProgress());
    }
}
