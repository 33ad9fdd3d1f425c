/*
 * Holds the immutable state of the book screen, which is always replaced whole through copy,
 * together with the chapter search settings and the filter that applies them. visibleChapters
 * takes an already sorted track list, so chapter numbers in the search follow that order rather
 * than the stored order of the tracks.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.progress.BookContinueState

/**
 * How the chapter search matches: by title text, or by the chapter's number in the list.
 */
enum class ChapterSearchStrategy { Title, Number }

/**
 * Everything the book screen shows: the chapters with the saved progress, the live playback of
 * this book, downloads, and which dialog or panel is open.
 */
data class BookDetailUiState(
    val book: Book? = null,
    val tracks: List<Track> = emptyList(),
    val audiobookProgress: AudiobookProgress? = null,
    val continueState: BookContinueState? = null,
    val isBookListened: Boolean = false,
    // Playback of this book, from the player's snapshot.
    val activeTrackId: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isBookPlaying: Boolean = false,
    val isActiveForBook: Boolean = false,
    val preparingTrackId: String? = null,
    val preparingActionKey: String? = null,
    // Downloads: one chapter's fraction, and the whole book's while it downloads.
    val trackDownloadProgress: Float? = null,
    val bookDownloadProgress: Float? = null,
    val showDownloadSheet: Boolean = false,
    val showRemoveDownloadConfirm: Boolean = false,
    // The chapter whose download the confirm dialog removes; null removes the whole book's.
    val removeDownloadTrack: Track? = null,
    // String resource ids of the errors and of the message.
    val downloadError: Int? = null,
    val playbackError: Int? = null,
    val outOfSpaceDialogVisible: Boolean = false,
    val message: Int? = null,
    val showChapterList: Boolean = false,
    val showSleepTimerPicker: Boolean = false,
    val sleepTimerMinutes: Int? = null,
    val isSearchOpen: Boolean = false,
    val searchQuery: String = "",
    val searchStrategy: ChapterSearchStrategy = ChapterSearchStrategy.Title,
)

/**
 * The tracks of this book in chapter order, narrowed by the search while it is open.
 */
internal fun BookDetailUiState.visibleChapters(sortedTracks: List<Track>): List<Track> {
    /**
     * Surrounding spaces are dropped, so a query of " 3 " matches chapter 3 and a blank query
     * counts as empty.
     */
    val query = searchQuery.trim()
    /**
     * A closed search shows every chapter, even when a query was left behind.
     */
    if (!isSearchOpen || query.isEmpty()) return sortedTracks
    return sortedTracks.filterIndexed { index, track ->
        when (searchStrategy) {
            // Case is ignored, so "part" matches a title containing "Part One".
            ChapterSearchStrategy.Title -> track.title.contains(query, ignoreCase = true)
            // Numbers are one-based and compared as exact text: with query "2" only the second
            // track of the list matches, not the 12th, and "02" matches nothing.
            ChapterSearchStrategy.Number -> (index + 1).toString() == query
        }
    }
}
