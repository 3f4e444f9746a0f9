// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API).
// No YouTube service here: initialize hands over at once a player that keeps the video it is
// given to cue; an empty developer key fails as DEVELOPER_KEY_INVALID.
package com.google.android.youtube.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private String cuedVideoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The listener runs before initialize returns; the library answers later, once the YouTube
        // service is connected.
        if (TextUtils.isEmpty(developerKey)) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            listener.onInitializationSuccess(this, videoId -> cuedVideoId = videoId, false);
        }
    }

    /** The video the player has cued (read by tests). */
    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
