/*
 * Stand-in for the YouTube Android Player API, which needs the YouTube app and is not served:
 * the player a YouTubePlayerSupportFragment hands out once it is initialized.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setFullscreen(boolean fullscreen);

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);

    void play();

    /** Something that can make a player (the fragment). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
