/*
 * Hosts the media session that controllers bind to, and turns natural track ends into events on
 * the shared PlaybackEvents. One player is created per service instance, and it is released
 * together with the session on destroy.
 */
package com.velrator.app.playback

import android.content.Intent
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.velrator.app.VelratorApplication
import javax.inject.Inject

/** Owns the ExoPlayer and its MediaSession; PlaybackClient drives it through a MediaController. */
class PlaybackService : MediaSessionService() {
    @Inject
    lateinit var playbackEvents: PlaybackEvents

    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        (application as VelratorApplication).component.injectPlaybackService(this)
        val player = PlaybackMediaFactory(applicationContext).createPlayer()
        // A track ends either into the next item (AUTO transition) or at the end of the queue.
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // Only AUTO transitions count, so user skips, seeks and playlist changes never
                // report a track end.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) playbackEvents.emitTrackEnded()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // When the last item finishes, the player raises ENDED instead of a transition, so
                // that end is reported here.
                if (playbackState == Player.STATE_ENDED) playbackEvents.emitTrackEnded()
            }
        })
        mediaSession = MediaSession.Builder(this, player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaSession?.player
        // Swiping the app away stops the service only when nothing is playing or queued. Active
        // playback keeps the service running.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) stopSelf()
    }

    override fun onDestroy() {
        mediaSession?.run {
            // The session does not release its player, so the player is released first and then
            // the session.
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }
}
