package com.velrator.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velrator.app.domain.model.Track

/**
 * Draws one chapter row. The row's track comes from items at index, and sortedTracks is handed
 * over whole as the full chapter list.
 */
class BookDetailScreenItemContent(private val items: List<Track>, private val sortedTracks: List<Track>, private val uiState: BookDetailUiState, private val activeTrackId: String?, private val onTrackClick: (Track) -> Unit, private val onMarkTrackListened: (Track) -> Unit, private val onMarkTrackUnlistened: (Track) -> Unit, private val onRemoveTrackDownload: (Track) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Compose compares scope and index and skips the row when neither changed.
        // Throws IndexOutOfBoundsException if index is outside items.
        val track: Track = items[index]
        val progress = uiState.audiobookProgress
        val isCurrentChapter = track.id == activeTrackId
        // Only the active track gets the live player position. Every other row gets null.
        val livePositionMs: Long? = if (track.id == activeTrackId) uiState.positionMs else null

        // Each callback is remembered and only recreated when its handler or the track changes.
        // The lambda captures track, so it is rebuilt when track changes; otherwise it would act
        // on the old track.
        val onPlay = remember(onTrackClick, track) {
            { onTrackClick(track) }
        }

        val onMarkListened = remember(onMarkTrackListened, track) {
            { onMarkTrackListened(track) }
        }

        val onMarkNotListened = remember(onMarkTrackUnlistened, track) {
            { onMarkTrackUnlistened(track) }
        }

        val onRemoveDownload = remember(onRemoveTrackDownload, track) {
            { onRemoveTrackDownload(track) }
        }

        // The tenth argument, modifier, keeps its default.
        ChapterTrackRow(track, sortedTracks, progress, isCurrentChapter, livePositionMs, onPlay, onMarkListened, onMarkNotListened, onRemoveDownload)
    }
}
