/*
 * Plays the YouTube video linked to the current house inside this fragment. onCreateView reads the
 * "urlvideo" info of AgencyApp.currentHouse. When that value is empty, the container is collapsed
 * and hidden. Otherwise a YouTubePlayerSupportFragment is added as a child into the container, and
 * once it is ready it loads and plays the video id taken from the URL by getCodeVideo.
 */
package it.belleno.agencymaster.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.commons.AgencyApp;

public class MyYoutubeFragment extends Fragment {

    private Activity act;

    private Info infoVideo = null;
    private YouTubePlayer YPlayer;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate (R.layout.fragment_youtube, container, false);

        act = getActivity ();

        getVideo(view);

        return view;
    }

    private void getVideo(View view) {

        // The infos are looked up by the exact key "urlvideo"; the value is read below without a
        // null check.
        infoVideo = AgencyApp.currentHouse.getInfos ().get ("urlvideo");

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.youtube_view);

        if (infoVideo.getValue ().length () == 0) {

            // Besides being set to GONE, the container's layout height is set to 0, so it takes up
            // no space.
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = 0;
            layout.setLayoutParams(params);

            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);

            YouTubePlayerSupportFragment myYouTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
            // The player is added through the child fragment manager, so it is nested inside this
            // fragment and shown in the youtube_view container.
            getChildFragmentManager()
                .beginTransaction()
                .add(R.id.youtube_view, myYouTubePlayerFragment).commit();

            myYouTubePlayerFragment.initialize (act.getResources ().getString (R.string.GMAPS_API_KEY), new YouTubePlayer.OnInitializedListener () {
                @Override
                public void onInitializationSuccess (YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    // The video is loaded and played only on a fresh start; a restored player
                    // keeps its state.
                    if (!wasRestored) {
                        YPlayer = player;

                        YPlayer.setFullscreen(false);
                        YPlayer.loadVideo(getCodeVideo(infoVideo.getValue ()));
                        YPlayer.play();
                    }
                }

                @Override
                public void onInitializationFailure (YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                    Log.e ("", "Error");
                }
            });
        }
    }

    /**
     * Returns the text after the last "=" in the URL, for example "v=abc123" gives "abc123"; a URL
     * without "=" is returned whole.
     */
    private String getCodeVideo (String url) {
        String[] idVideo = url.split ("=");

        return idVideo[idVideo.length - 1];
    }
}
