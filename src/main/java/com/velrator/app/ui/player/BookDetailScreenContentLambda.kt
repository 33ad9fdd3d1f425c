/*
 * Captures every argument of one call to bookDetailScreenContent in constructor fields, so the
 * content can later be run as a no-argument composable. Calling the instance forwards the stored
 * padding, blur state, book, ui state, fraction and all callbacks unchanged. The screen drawn is
 * therefore fixed by what was passed at construction.
 */
package com.velrator.app.ui.player

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track
import dev.chrisbanes.haze.HazeState

/**
 * Holds every argument of bookDetailScreenContent so the same call can be replayed. The three
 * changed masks are kept exactly as captured; Compose tracks changes itself.
 */
class BookDetailScreenContentLambda(private val paddingValues: PaddingValues, private val hazeState: HazeState, private val book: Book, private val uiState: BookDetailUiState, private val onBack: () -> Unit, private val onChapterSelected: (Any?) -> Unit, private val onPlayClick: () -> Unit, private val onShareClick: () -> Unit, private val onTrackClick: (Track) -> Unit, private val onMarkTrackListened: (Track) -> Unit, private val onMarkTrackUnlistened: (Track) -> Unit, private val onDownloadClick: () -> Unit, private val onRemoveDownload: () -> Unit, private val onContinueListening: () -> Unit, private val onPlaybackPlayPause: () -> Unit, private val onPlaybackStop: () -> Unit, private val onPlaybackSeekBy: (Long) -> Unit, private val onPlaybackSeekToFraction: (Float) -> Unit, private val onSleepTimerClick: () -> Unit, private val onSpeedClick: () -> Unit, private val fraction: Float, private val changed: Int, private val changed1: Int, private val changed2: Int) {
    /**
     * Every value is the one captured at construction.
     */
    @Composable
    operator fun invoke() {
        // Arguments are positional, so their order here must keep matching the parameter list of
        // bookDetailScreenContent. A swap between two callbacks of the same type, such as
        // onPlayClick and onShareClick, would still compile.
        bookDetailScreenContent(paddingValues, hazeState, book, uiState, onBack, onChapterSelected, onPlayClick, onShareClick, onTrackClick, onMarkTrackListened, onMarkTrackUnlistened, onDownloadClick, onRemoveDownload, onContinueListening, onPlaybackPlayPause, onPlaybackStop, onPlaybackSeekBy, onPlaybackSeekToFraction, onSleepTimerClick, onSpeedClick, fraction)
    }
}
