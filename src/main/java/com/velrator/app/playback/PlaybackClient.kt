/*
 * Wraps a lazily connected MediaController for PlaybackService and turns the player's state into
 * PlaybackSnapshot values. The suspend calls switch to the main thread and connect when needed.
 * The plain controls post onto mainScope and do nothing until a controller exists. Every command
 * is followed by publish. The listener republishes on player events and starts or stops a ticker
 * that republishes the position while playing. queuedIds mirrors the track ids handed to the
 * controller, so they can be read from any thread without touching it.
 */
package com.velrator.app.playback

import android.content.ComponentName
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.velrator.app.domain.model.ContentType
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 250 ms gives four position updates a second while playing.
 */
private const val POSITION_TICK_MS = 250L

/**
 * Drives PlaybackService through a MediaController (connected on first use) and publishes what
 * it plays as [snapshot]. Every MediaController call runs on the main thread.
 */
class PlaybackClient @Inject constructor(
    @ApplicationContext private val context: Context,
    private val playbackMediaFactory: PlaybackMediaFactory,
) {
    private val _snapshot = MutableStateFlow(PlaybackSnapshot())
    val snapshot: StateFlow<PlaybackSnapshot> = _snapshot.asStateFlow()

    /**
     * SupervisorJob keeps one failed control from cancelling the scope for later ones.
     * Main.immediate runs at once when the caller is already on the main thread.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Touched only on the main thread. Keeping the future lets concurrent first calls share one
     * connection attempt.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    private var controller: MediaController? = null
    private var ticker: Job? = null

    @Volatile
    private var queuedIds: List<String> = emptyList()

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            publish(player)
            updateTicker(player)
        }
    }

    suspend fun playQueue(items: List<QueuePlayItem>, startIndex: Int, startPositionMs: Long = 0L) {
        // Set before connecting, so queuedTrackIds already shows the new queue while the
        // connection is pending.
        queuedIds = items.map { it.trackId }
        withContext(Dispatchers.Main.immediate) {
            val c = connectedController()
            // Replaces the whole queue and starts at startIndex and startPositionMs; prepare then
            // play starts playback.
            c.setMediaItems(items.map(playbackMediaFactory::createMediaItem), startIndex, startPositionMs)
            c.prepare()
            c.play()
            publish(c)
        }
    }

    suspend fun appendQueueItems(items: List<QueuePlayItem>) {
        // The ids are appended in the same order that addMediaItems appends the items.
        queuedIds = queuedIds + items.map { it.trackId }
        withContext(Dispatchers.Main.immediate) {
            val c = connectedController()
            c.addMediaItems(items.map(playbackMediaFactory::createMediaItem))
            publish(c)
        }
    }

    fun queuedTrackIds(): List<String> = queuedIds

    suspend fun stopAndRelease() {
        // The controller stays connected. Only its items are cleared and the snapshot reset, so
        // the next playQueue reuses it.
        queuedIds = emptyList()
        withContext(Dispatchers.Main.immediate) {
            controller?.let {
                it.stop()
                it.clearMediaItems()
            }
            ticker?.cancel()
            ticker = null
            // Reset directly, so the snapshot is empty even when no controller was ever connected.
            _snapshot.value = PlaybackSnapshot()
        }
    }

    fun pause() = onController { it.pause() }

    fun resume() = onController {
        // After a stop the player is idle and has to be prepared again before play has any effect.
        if (it.playbackState == Player.STATE_IDLE) it.prepare()
        it.play()
    }

    fun togglePlayPause() = onController { if (it.isPlaying) it.pause() else it.play() }

    fun seekTo(positionMs: Long) = onController { it.seekTo(positionMs.coerceAtLeast(0L)) }

    /**
     * For example, at 5000 ms, seekBy(-10000) seeks to 0 instead of to a negative position.
     */
    fun seekBy(deltaMs: Long) = onController { it.seekTo((it.currentPosition + deltaMs).coerceAtLeast(0L)) }

    fun skipToNext() = onController { it.seekToNextMediaItem() }

    fun skipToPrevious() = onController { it.seekToPreviousMediaItem() }

    fun setPlaybackSpeed(speed: Float) = onController { it.setPlaybackSpeed(speed) }

    // Non-suspend controls act on an already connected controller only.
    private fun onController(block: (MediaController) -> Unit) {
        mainScope.launch {
            controller?.let {
                block(it)
                // Publishing right after the command shows the new state without waiting for the
                // listener's events.
                publish(it)
            }
        }
    }

    /** Main thread only. Connects on first use, and again after the service went away. */
    private suspend fun connectedController(): MediaController {
        // Reuses a pending or completed future. onDisconnected clears it, so the next call builds
        // a new controller.
        val future = controllerFuture ?: MediaController.Builder(
            context,
            SessionToken(context, ComponentName(context, PlaybackService::class.java)),
        ).setListener(object : MediaController.Listener {
            override fun onDisconnected(controller: MediaController) {
                this@PlaybackClient.controller = null
                controllerFuture = null
            }
        }).buildAsync().also { controllerFuture = it }
        val c = future.await(ContextCompat.getMainExecutor(context))
        // The listener is added once per controller instance, so repeated calls on the same
        // connection do not register it twice.
        if (controller !== c) {
            controller = c
            c.addListener(listener)
        }
        return c
    }

    private fun publish(player: Player) {
        val item = player.currentMediaItem
        val speed = player.playbackParameters.speed
        // With no current item, only the speed is kept, so the snapshot reads as idle.
        if (item == null) {
            _snapshot.value = PlaybackSnapshot(playbackSpeed = speed)
            return
        }
        val metadata = item.mediaMetadata
        val extras = metadata.extras
        // C.TIME_UNSET means the duration is not known yet, and it is published as 0.
        val durationMs = player.duration.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0L) ?: 0L
        _snapshot.value = PlaybackSnapshot(
            trackId = item.mediaId,
            bookId = extras?.getString(EXTRA_BOOK_ID),
            isPlaying = player.isPlaying,
            // The controller extrapolates the position, which can run a little past the end.
            positionMs = player.currentPosition.coerceAtLeast(0L).let { if (durationMs > 0L) it.coerceAtMost(durationMs) else it },
            durationMs = durationMs,
            contentType = extras?.getString(EXTRA_CONTENT_TYPE)?.let { ContentType.valueOf(it) },
            trackTitle = metadata.title?.toString(),
            artist = metadata.artist?.toString(),
            albumTitle = metadata.albumTitle?.toString(),
            playbackSpeed = speed,
        )
    }

    // While playing, the position is published every POSITION_TICK_MS.
    private fun updateTicker(player: Player) {
        if (player.isPlaying) {
            // Only one ticker runs; further events while playing leave the running one alone.
            if (ticker?.isActive != true) {
                ticker = mainScope.launch {
                    while (isActive) {
                        delay(POSITION_TICK_MS)
                        // Republishes from the player captured when the ticker started.
                        publish(player)
                    }
                }
            }
        } else {
            ticker?.cancel()
            ticker = null
        }
    }
}

/**
 * Suspends until the future completes, resuming on the given executor. An ExecutionException is
 * unwrapped, so callers see the underlying cause.
 */
private suspend fun <T> ListenableFuture<T>.await(executor: Executor): T =
    suspendCancellableCoroutine { cont ->
        addListener({
            try {
                cont.resume(get())
            } catch (e: Exception) {
                cont.resumeWithException((e as? ExecutionException)?.cause ?: e)
            }
        }, executor)
    }
