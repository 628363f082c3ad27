/*
 * Stand-in for the YouTube Android Player API, which needs the YouTube app and is not served:
 * a support Fragment whose player plays nothing; it keeps the loaded video id and shows it
 * ("Video: <id>") as white text on a black panel.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private TextView screen;

    public YouTubePlayerSupportFragment() {
    }

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** Answers from the main thread's queue, so the fragment may still be on its way in. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        player.show();
        return screen;
    }

    @Override
    public void onDestroyView() {
        screen = null;
        super.onDestroyView();
    }

    private final class Player implements YouTubePlayer {

        private String videoId;
        private boolean playing;

        /** The stand-in's screen always stays inside its fragment. */
        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = true;
            show();
        }

        @Override
        public void play() {
            playing = videoId != null;
            show();
        }

        void show() {
            if (screen != null && videoId != null) {
                screen.setText("Video: " + videoId + (playing ? " (playing)" : ""));
            }
        }
    }
}
