package com.rallerex.storage.activity.musicPlayer;

/**
 * What MusicService tells the screen that plays through it (MusicServiceActivity).
 */
interface PlaybackCallback {
    /** A new song: progress back to 0, its length read again. */
    void resetProgress();

    /** The play state (0 stopped, 1 playing, 2 paused; -1 leaves it) and the play button's icon. */
    void updatePlayButton(int status, int resource);

    void updateProgress(int progress, String formatS);

    void showMusicName(String name);

    void setLoading(boolean loading);

    /** The song ended: the screen decides whether the next one plays. */
    void nextMusic();
}
