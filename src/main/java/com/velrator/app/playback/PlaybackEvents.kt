/*
 * Relays track-end signals from the playback service to collectors as a hot event stream.
 */
package com.velrator.app.playback

import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Track ends reported by PlaybackService, collected by the screens' handlers. */
class PlaybackEvents @Inject constructor() {
    /**
     * Sixteen spare slots let tryEmit return without suspending; with no collector subscribed,
     * events are dropped.
     */
    private val _trackEnded = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
    val trackEnded: SharedFlow<Unit> = _trackEnded.asSharedFlow()

    fun emitTrackEnded() {
        _trackEnded.tryEmit(Unit)
    }
}
