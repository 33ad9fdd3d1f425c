/*
 * One shared instance links code that changes local data with screens collecting changes. A signal
 * emitted while no one collects is lost, and emit never suspends because overflow drops instead of
 * waiting.
 */
package com.velrator.app.data.local

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import javax.inject.Inject

/**
 * Signals that local downloads or progress changed, so screens reload from the local catalog.
 */
class LocalLibraryNotifier @Inject constructor() {
    // Signals carry nothing, so a pending one may replace an older one.
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val changes: SharedFlow<Unit> = _changes.asSharedFlow()

    suspend fun notifyLocalLibraryChanged() {
        _changes.emit(Unit)
    }
}
