/*
 * Replaces Robolectric's AudioTrack shadow with one that tracks written and played frame counts
 * against the fake clock. Each write is clamped to the free buffer space. Every read of the head
 * first calls advance, which turns fake time that passed while started into played frames. Start,
 * pause, stop and flush also advance first, so elapsed time is charged to the state the track was
 * in.
 */
package com.velrator.app

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's ShadowAudioTrack accepts every write at once and reports every written frame as
 * already played (getPlaybackHeadPosition = bytes written / frame size), so a player "plays" a whole
 * file in one render pass.  This shadow plays at the sample rate of Robolectric's (fake) clock:
 * the head advances only while the track is started, writes stop when the track's buffer is full.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrackShadow : ShadowAudioTrack() {
    @RealObject lateinit var track: AudioTrack

    private var writtenFrames = 0L
    private var playedFrames = 0L
    private var playing = false
    private var lastNanos = 0L

    private fun frameSize(): Int {
        // Bytes per frame are the sample width for the encoding, 16-bit by default, times the
        // channel count, so stereo 16-bit gives 4.
        val bytesPerSample = when (track.audioFormat) {
            AudioFormat.ENCODING_PCM_8BIT -> 1
            AudioFormat.ENCODING_PCM_24BIT_PACKED -> 3
            AudioFormat.ENCODING_PCM_32BIT, AudioFormat.ENCODING_PCM_FLOAT -> 4
            else -> 2
        }
        return bytesPerSample * track.channelCount
    }

    /** Moves the head on by the (fake) time elapsed since the last look, while started, up to what was written. */
    private fun advance() {
        val now = SystemClock.elapsedRealtimeNanos()
        // The first look only sets the baseline time. For example, 48,000 Hz with 10 ms elapsed
        // adds 480 frames, never going past writtenFrames.
        if (playing && lastNanos != 0L) {
            playedFrames = minOf(writtenFrames, playedFrames + (now - lastNanos) * track.sampleRate / 1_000_000_000L)
        }
        lastNanos = now
    }

    /**
     * Advancing before the flag flips keeps the time spent stopped from counting as played.
     */
    @Implementation protected fun native_start() { advance(); playing = true }
    @Implementation protected fun native_pause() { advance(); playing = false }
    @Implementation protected fun native_stop() { advance() }   // a stopped stream still plays out what it holds

    /**
     * The counts reset after the base flush, so the head reports 0 and the whole buffer is free
     * again.
     */
    @Implementation override fun flush() {
        advance()
        super.flush()
        writtenFrames = 0
        playedFrames = 0
    }

    @Implementation override fun getPlaybackHeadPosition(): Int { advance(); return playedFrames.toInt() }

    private fun room(sizeInBytes: Int): Int {
        advance()
        // Without a reported buffer size, the capacity is half a second of frames, 24,000 at 48
        // kHz.
        val capacity = track.bufferSizeInFrames.toLong().takeIf { it > 0 } ?: (track.sampleRate / 2L)
        val freeFrames = (capacity - (writtenFrames - playedFrames)).coerceAtLeast(0)
        // Returns bytes: with 20,000 of 24,000 frames queued and 4-byte frames, at most 16,000
        // bytes are accepted.
        return minOf(sizeInBytes.toLong(), freeFrames * frameSize()).toInt()
    }

    @Implementation override fun native_write_byte(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean): Int {
        val n = super.native_write_byte(audioData, offsetInBytes, room(sizeInBytes), format, isBlocking)
        // Frames are counted from the bytes the base write actually accepted; a zero or negative
        // result leaves the count unchanged.
        if (n > 0) writtenFrames += n / frameSize()
        return n
    }

    @Implementation override fun native_write_native_bytes(audioData: ByteBuffer, positionInBytes: Int, sizeInBytes: Int, format: Int, blocking: Boolean): Int {
        val n = super.native_write_native_bytes(audioData, positionInBytes, room(sizeInBytes), format, blocking)
        if (n > 0) writtenFrames += n / frameSize()
        return n
    }
}
