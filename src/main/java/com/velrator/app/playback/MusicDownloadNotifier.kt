/*
 * Holds one MusicDownloadState in a StateFlow and changes it only through update, which applies
 * each change atomically against the latest value. The bulk calls set the counters and the active
 * flag. updateTrack and updateBook add or remove single entries, where a null fraction removes the
 * entry. clear resets everything except book progress.
 */
package com.velrator.app.playback

import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Shares download progress between the library, the mini player and the now-playing sheet. */
class MusicDownloadNotifier @Inject constructor() {
    private val _state = MutableStateFlow(MusicDownloadState())
    val state: StateFlow<MusicDownloadState> = _state.asStateFlow()

    fun beginBulk(downloaded: Int, total: Int) {
        _state.update { it.copy(bulkDownloaded = downloaded, bulkTotal = total, bulkActive = true) }
    }

    // Bulk downloads run one track at a time, so the finished track's progress goes with it.
    fun incrementBulkDownloaded(downloaded: Int, total: Int) {
        _state.update { it.copy(bulkDownloaded = downloaded, bulkTotal = total, trackProgress = emptyMap()) }
    }

    fun updateBulk(completed: Int, total: Int, trackId: String, fraction: Float) {
        _state.update {
            it.copy(bulkDownloaded = completed, bulkTotal = total, bulkActive = true,
                trackProgress = it.trackProgress + (trackId to fraction))
        }
    }

    fun clear() {
        // bookProgress is kept, so book downloads tracked on their own survive the end of a bulk
        // run.
        _state.update { it.copy(bulkDownloaded = 0, bulkTotal = 0, bulkActive = false, trackProgress = emptyMap()) }
    }

    fun updateTrack(trackId: String, fraction: Float?) {
        _state.update {
            it.copy(trackProgress = if (fraction == null) it.trackProgress - trackId else it.trackProgress + (trackId to fraction))
        }
    }

    fun updateBook(bookId: String, fraction: Float?) {
        _state.update {
            it.copy(bookProgress = if (fraction == null) it.bookProgress - bookId else it.bookProgress + (bookId to fraction))
        }
    }
}
