/*
 * Plays a single YouTube video whose id comes from the intent, using the YouTube player view
 * inside a YouTubeBaseActivity. onCreate initialises the player view with this activity as the
 * callback. On success the video is cued. On a recoverable failure an error dialog is shown, and
 * when its result returns under request code 1 the player is initialised a second time.
 */
package com.norvefen.news.detail;

import android.content.Intent;
import android.os.Bundle;

import com.arema.apps.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class NewsVideo extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private YouTubePlayer player;
    private YouTubePlayerView playerView;
    private String videoId;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Unrecoverable errors get no dialog and leave the player view empty.
        if (result.isUserRecoverableError()) {
            //Jika Failed cari solusi
            result.getErrorDialog(this, 1).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Cueing loads the video without starting playback. A player restored from saved state is
        // left as it was, and a null id cues nothing.
        this.player = player;
        if(!wasRestored){
            if (videoId != null) {
                player.cueVideo(videoId);
            }
        }
    }

    protected YouTubePlayer.Provider getPlayerView() {
        return playerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry initialization after the recovery dialog returns
        if (requestCode == 1) {
            getPlayerView().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_news_video_view);
        videoId = getIntent().getStringExtra("video_id");

        playerView = (YouTubePlayerView) findViewById(R.id.youtubeView);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
