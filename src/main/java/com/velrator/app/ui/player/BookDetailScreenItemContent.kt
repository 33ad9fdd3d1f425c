package com.velrator.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.velrator.app.domain.model.Track

/**
 * Draws one chapter row. The row's track comes from items at index, and sortedTracks is handed
 * over whole as the full chapter list.
 */
class BookDetailScreenItemContent(private val items: List<Track>, private val sortedTracks: List<Track>, private val uiState: BookDetailUiState, private val activeTrackId: String?, private val onTrackClick: (Track) -> Unit, private val onMarkTrackListened: (Track) -> Unit, private val onMarkTrackUnlistened: (Track) -> Unit, private val onRemoveTrackDownload: (Track) -> Unit) : Function4<LazyItemScope?, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope?, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // Compares scope and index only when the caller left their state unknown.
        if (dirty and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (dirty and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips the row when neither scope nor index changed and skipping is allowed.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // Throws IndexOutOfBoundsException if index is outside items.
            val track: Track = items[index]
            composer.startReplaceGroup(-1825486070)
            val allTracks = sortedTracks
            val progress = uiState.audiobookProgress
            val isCurrentChapter = track.id == activeTrackId
            // Only the active track gets the live player position. Every other row gets null.
            val livePositionMs: Long? = if (track.id == activeTrackId) uiState.playbackPositionMs else null

            // Each callback is remembered and only recreated when its handler or the track changes.
            composer.startReplaceGroup(495312931)
            // Uses `or` rather than `||` so both changed() calls always run. Skipping one would
            // misalign the composer's stored slots.
            val playChanged = composer.changed(onTrackClick) or composer.changed(track)
            var rememberedPlay = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet. The lambda captures track, so it is
            // rebuilt when track changes; otherwise it would act on the old track.
            if (playChanged || rememberedPlay === Composer.Empty) {
                rememberedPlay = { onTrackClick.invoke(track) }
                composer.updateRememberedValue(rememberedPlay)
            }
            val onPlay = rememberedPlay as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(495314954)
            val markListenedChanged = composer.changed(onMarkTrackListened) or composer.changed(track)
            var rememberedMarkListened = composer.rememberedValue()
            if (markListenedChanged || rememberedMarkListened === Composer.Empty) {
                rememberedMarkListened = { onMarkTrackListened.invoke(track) }
                composer.updateRememberedValue(rememberedMarkListened)
            }
            val onMarkListened = rememberedMarkListened as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(495317260)
            val markNotListenedChanged = composer.changed(onMarkTrackUnlistened) or composer.changed(track)
            var rememberedMarkNotListened = composer.rememberedValue()
            if (markNotListenedChanged || rememberedMarkNotListened === Composer.Empty) {
                rememberedMarkNotListened = { onMarkTrackUnlistened.invoke(track) }
                composer.updateRememberedValue(rememberedMarkNotListened)
            }
            val onMarkNotListened = rememberedMarkNotListened as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(495319468)
            val removeDownloadChanged = composer.changed(onRemoveTrackDownload) or composer.changed(track)
            var rememberedRemoveDownload = composer.rememberedValue()
            if (removeDownloadChanged || rememberedRemoveDownload === Composer.Empty) {
                rememberedRemoveDownload = { onRemoveTrackDownload.invoke(track) }
                composer.updateRememberedValue(rememberedRemoveDownload)
            }
            val onRemoveDownload = rememberedRemoveDownload as () -> Unit
            composer.endReplaceGroup()

            // The tenth argument is passed as null.
            ChapterTrackRow(track, allTracks, progress, isCurrentChapter, livePositionMs, onPlay, onMarkListened, onMarkNotListened, onRemoveDownload, null, composer, 0, 512)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
