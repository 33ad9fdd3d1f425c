/*
 * Lets tests run a media3 playback service and its player on Robolectric's paused clock. The
 * constants name media3 classes to instrument so that their timing reads the fake clock.
 * createAndRegisterPlaybackService makes the service reachable by binding. PlaybackTicker then
 * advances time in fixed steps, idling the main looper and the player's playback looper so that
 * work due on either runs in order.
 */
package com.velrator.app

import com.velrator.app.playback.PlaybackService

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSessionService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSystemClock

/**
 * MEDIA3_FAKE_NANOTIME: the media3 classes that call System.nanoTime() (1.5.1, 1.9.2 and 1.11.1 alike),
 * for @Config(instrumentedPackages = ...), which matches class-name prefixes.  Inside instrumented
 * classes Robolectric answers System.nanoTime() from its paused clock.  SystemClock (Clock.DEFAULT)
 * is the one that matters: without it the audio position follows real time (1.5.1: 280 ms after
 * 500 fake ms).  AudioTimestampPoller only times its state machine with it; the tests also pass
 * without it, it is instrumented so that no media3 audio timing is left on the real clock.
 */
const val MEDIA3_FAKE_NANOTIME_1 = "androidx.media3.common.util.SystemClock"
/**
 * Both are class-name prefixes, so each also matches the nested classes of the named class.
 */
const val MEDIA3_FAKE_NANOTIME_2 = "androidx.media3.exoplayer.audio.AudioTimestampPoller"

/**
 * Host side of a bound MediaSessionService: Robolectric starts no services by itself, and its
 * bindService answers with a binder registered for the exact Intent.  media3's MediaController binds
 * with Intent(MediaSessionService.SERVICE_INTERFACE) + the service's class name, so register the
 * service's own onBind() answer for that Intent.
 */
fun createAndRegisterPlaybackService(app: Application): ServiceController<PlaybackService> {
    // The service is only created, not started or bound, before its binder is registered.
    val controller = Robolectric.buildService(PlaybackService::class.java).create()
    val bindIntent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, PlaybackService::class.java.name)
    // Registers the service's own onBind answer for the exact Intent a MediaController binds with,
    // so binding reaches the real session.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        bindIntent, ComponentName(app, PlaybackService::class.java), controller.get().onBind(bindIntent))
    return controller
}

/**
 * Drives Robolectric's paused clock in 10 ms steps.  ExoPlayer does its work on its own playback
 * thread, which runs in real time but whose delayed messages fall due on the fake clock; after each
 * step wait until that thread has done what is due, then run what it posted to the main looper
 * (player events, session -> controller updates).
 *
 * Each step lets 1 ms pass before the main looper runs anything: a MediaController extrapolates its
 * position only from session updates stamped strictly later than its own last play()/pause()
 * (media3 MediaUtils.getUpdatedCurrentPositionMs); a session answering in the same frozen
 * millisecond would leave controller.currentPosition stuck until the next periodic update (3 s).
 */
class PlaybackTicker(private val playbackLooper: () -> Looper?) {
    private val main = shadowOf(Looper.getMainLooper())

    /**
     * One step advances 10 fake ms in total. First 1 ms passes with nothing run, then 9 ms while
     * the main looper runs whatever falls due, and then the playback looper and the main looper
     * are drained.
     */
    fun step() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        main.idleFor(Duration.ofMillis(STEP_MS - 1))
        playbackLooper()?.let { shadowOf(it).idle() }
        main.idle()
    }

    /**
     * Runs whole steps only: 25 ms runs 2 steps, or 20 ms, and anything below 10 ms runs none.
     */
    fun advance(ms: Long) = repeat((ms / STEP_MS).toInt()) { step() }

    /** Steps until [done]; returns the fake milliseconds that took. */
    fun until(what: String, timeoutMs: Long = 5_000, done: () -> Boolean): Long {
        val start = SystemClock.uptimeMillis()
        // done is checked before each step, so a condition that is already true returns 0, and any
        // result is a multiple of 10.
        while (!done()) {
            // Fails once the fake time spent reaches timeoutMs, which is 500 steps at the default.
            check(SystemClock.uptimeMillis() - start < timeoutMs) { "no $what after $timeoutMs ms of fake time" }
            step()
        }
        return SystemClock.uptimeMillis() - start
    }

    companion object {
        /**
         * Every step is 10 ms, and advance and until count in these units.
         */
        const val STEP_MS = 10L

        /** The session's player, as the service created it. */
        fun playbackLooperOf(service: MediaSessionService): Looper? =
            (service.sessions.singleOrNull()?.player as? ExoPlayer)?.playbackLooper
    }
}
