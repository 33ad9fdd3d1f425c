/*
 * Works out cycle and book progress from each book's single AudiobookProgress row and its tracks
 * ordered by sortOrder. isBookListened decides whether a book is done. resolveCycleListenFraction
 * and isCycleFullyListened aggregate over cycle.books. resolveBookResumeTarget picks where a book
 * resumes, and resolveCycleResumeTarget and resolveCycleContinueState walk the books in cycle
 * order to find it. Missing durations count as 0 in sums, but for resuming they mean a track is
 * never at its end.
 */
package com.velrator.app.domain.progress

import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.Track

/**
 * A book is listened when its progress stands at the end of its last track (a null duration
 * counts as 0, as markCycleListenedProgress stores it).
 */
fun isBookListened(tracks: List<Track>, progress: AudiobookProgress?): Boolean {
    // The last track is the one with the highest sortOrder, whatever the list order. A book with
    // no tracks is never listened.
    val last = tracks.maxByOrNull { it.sortOrder } ?: return false
    // For example, with a 60000 ms last track, progress at 60000 on it is listened and 59999 is
    // not. With a null duration, any position on the last track counts as listened.
    return progress != null && progress.trackId == last.id && progress.positionMs >= (last.durationMs ?: 0L)
}

// A track with an unknown duration is never at its end.
private fun isAtTrackEnd(track: Track, positionMs: Long): Boolean =
    track.durationMs?.let { positionMs >= it } ?: false

/**
 * Listened time of one book: the tracks before the progress track count in full, plus the
 * position in it.
 */
private fun listenedMs(tracks: List<Track>, progress: AudiobookProgress?): Long {
    if (progress == null) return 0L
    val sorted = tracks.sortedBy { it.sortOrder }
    // A progress track that is not among the book's tracks counts as nothing listened.
    val index = sorted.indexOfFirst { it.id == progress.trackId }
    if (index < 0) return 0L
    val before = sorted.take(index).sumOf { it.durationMs ?: 0L }
    val current = sorted[index].durationMs ?: 0L
    // For example, tracks of 1000, 2000 and 3000 ms with progress at 500 in the third give 1000 +
    // 2000 + 500 = 3500. The position is clamped to the current track's duration, which is 0 when
    // the duration is unknown.
    return before + progress.positionMs.coerceIn(0L, current)
}

/**
 * Listened duration over the total duration of the cycle's tracks; null when the tracks have no
 * duration at all.
 */
fun resolveCycleListenFraction(
    cycle: Cycle,
    tracksByBookId: Map<String, List<Track>>,
    progressByBookId: Map<String, AudiobookProgress?>,
): Float? {
    var total = 0L
    var listened = 0L
    cycle.books.forEach { book ->
        val tracks = tracksByBookId[book.id].orEmpty()
        val bookTotal = tracks.sumOf { it.durationMs ?: 0L }
        val progress = progressByBookId[book.id]
        total += bookTotal
        // A listened book counts with its full total, whatever position was stored on its last
        // track.
        listened += if (isBookListened(tracks, progress)) bookTotal else listenedMs(tracks, progress)
    }
    // Also null for an empty cycle.
    if (total <= 0L) return null
    // For example, 3500 listened of 6000 ms gives about 0.583.
    return (listened.toDouble() / total).toFloat().coerceIn(0f, 1f)
}

/**
 * True when the cycle has tracks and every book with tracks is listened; books without tracks
 * are skipped.
 */
fun isCycleFullyListened(
    cycle: Cycle,
    tracksByBookId: Map<String, List<Track>>,
    progressByBookId: Map<String, AudiobookProgress?>,
): Boolean {
    // Skipping books without tracks keeps them from blocking completion, since isBookListened
    // reports them as not listened.
    val booksWithTracks = cycle.books.filter { tracksByBookId[it.id].orEmpty().isNotEmpty() }
    return booksWithTracks.isNotEmpty() &&
        booksWithTracks.all { isBookListened(tracksByBookId[it.id].orEmpty(), progressByBookId[it.id]) }
}

/**
 * The first book in cycle order that is not listened: at its progress (the next track once the
 * progress stands at the end of a track), or at its first track from 0. Null when every book is
 * listened or there are no tracks.
 */
fun resolveCycleResumeTarget(
    cycle: Cycle,
    tracksByBookId: Map<String, List<Track>>,
    progressByBookId: Map<String, AudiobookProgress?>,
): CycleResumeTarget? {
    // The non-local return leaves at the first book that yields a target, so later books are not
    // examined.
    cycle.books.forEach { book ->
        resolveBookResumeTarget(book, tracksByBookId[book.id].orEmpty(), progressByBookId[book.id])?.let { return it }
    }
    return null
}

/** One book's part of [resolveCycleResumeTarget]; null when the book is listened or has no tracks. */
fun resolveBookResumeTarget(book: Book, bookTracks: List<Track>, progress: AudiobookProgress?): CycleResumeTarget? {
    val tracks = bookTracks.sortedBy { it.sortOrder }
    if (tracks.isEmpty() || isBookListened(tracks, progress)) return null
    // This is -1 both without progress and when the progress track is not among the book's tracks.
    // Either way the book restarts at its first track from 0.
    val index = progress?.let { p -> tracks.indexOfFirst { it.id == p.trackId } } ?: -1
    if (index < 0) return CycleResumeTarget(book, tracks.first(), 0L)
    val track = tracks[index]
    val positionMs = progress?.positionMs?.coerceAtLeast(0L) ?: 0L
    // At the known end of a track that is not the last, resume moves to the next track at 0. For
    // example, position 2000 on the 2000 ms second of three tracks resumes the third track at 0.
    if (isAtTrackEnd(track, positionMs) && index + 1 < tracks.size) {
        return CycleResumeTarget(book, tracks[index + 1], 0L)
    }
    return CycleResumeTarget(book, track, positionMs)
}

/**
 * The resume point of a started cycle; null when none of its books has progress or the whole
 * cycle is listened.
 */
fun resolveCycleContinueState(
    cycle: Cycle,
    tracksByBookId: Map<String, List<Track>>,
    progressByBookId: Map<String, AudiobookProgress?>,
): BookContinueState? {
    // A cycle where no book has progress counts as not started, even though a resume target would
    // exist for it.
    if (cycle.books.none { progressByBookId[it.id] != null }) return null
    val target = resolveCycleResumeTarget(cycle, tracksByBookId, progressByBookId) ?: return null
    return BookContinueState(
        bookId = target.book.id,
        trackId = target.track.id,
        trackTitle = target.track.title,
        positionMs = target.positionMs,
        durationMs = target.track.durationMs,
    )
}

/**
 * Playback of a track starts at the saved position when the progress is on that track and not at
 * its end; otherwise from the start.
 */
fun resolveAudiobookPlaybackStartMs(progress: AudiobookProgress?, track: Track): Long {
    // A position at or past a known end restarts the track from 0. An unknown duration never
    // causes a restart.
    if (progress == null || progress.trackId != track.id) return 0L
    if (isAtTrackEnd(track, progress.positionMs)) return 0L
    return progress.positionMs.coerceAtLeast(0L)
}
