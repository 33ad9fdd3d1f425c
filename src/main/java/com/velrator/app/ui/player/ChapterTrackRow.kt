/*
 * Draws one chapter row and derives its heard state from the saved progress alone. The saved
 * chapter's position in allTracks splits the book into heard, partly heard and unheard chapters. A
 * live position, when given, replaces the saved one in the time label. The listened flag, the
 * check glyph and which mark button appears still rest only on the saved progress.
 */
package com.velrator.app.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Track
import com.velrator.app.ui.components.CheckCircleGlyph
import com.velrator.app.ui.theme.durationLabel
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal

/**
 * One chapter: its number and title, how far it is heard, and buttons to mark it listened or not
 * and to remove its download. Tapping the title plays it.
 */
@Composable
fun ChapterTrackRow(
    track: Track,
    allTracks: List<Track>,
    progress: AudiobookProgress?,
    isCurrentChapter: Boolean,
    livePositionMs: Long?,
    onPlay: () -> Unit,
    onMarkListened: () -> Unit,
    onMarkNotListened: () -> Unit,
    onRemoveDownload: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val index = allTracks.indexOfFirst { it.id == track.id }
    // This is -1 when nothing is saved or the saved track is not in the list, so every row then
    // shows position 0.
    val progressIndex = progress?.let { saved -> allTracks.indexOfFirst { it.id == saved.trackId } } ?: -1
    val durationMs = track.durationMs ?: 0L
    // Chapters before the saved one are heard in full; the saved one stands at the saved position.
    val savedPositionMs = when {
        // Example: saved on the third chapter at 90000 ms, chapters one and two take their full
        // length, the third shows 90000 ms and later ones show 0.
        index < progressIndex -> durationMs
        index == progressIndex -> progress?.positionMs ?: 0L
        else -> 0L
    }
    // The saved chapter counts as heard only when its duration is known and the saved position has
    // reached it, which is how markTrackListened's end-of-chapter save shows up here.
    val isListened = index < progressIndex || (index == progressIndex && durationMs > 0L && savedPositionMs >= durationMs)
    val positionMs = livePositionMs ?: savedPositionMs
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the title block plays the chapter; the buttons beside it keep their own taps.
        Column(modifier = Modifier.weight(1f).clickable(onClick = onPlay)) {
            Text(
                text = "${index + 1}. ${track.title}",
                color = if (isCurrentChapter) velratorTeal else velratorInk,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = if (isListened) {
                    stringResource(R.string.book_chapter_listened)
                } else {
                    "${durationLabel(positionMs)} / ${durationLabel(durationMs)}"
                },
                color = velratorMuted,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        if (isListened) {
            CheckCircleGlyph(color = velratorTeal, size = 16.dp)
        }
        // The remove button appears only for chapters that have a stored file.
        if (!track.localPath.isNullOrBlank()) {
            TextButton(onClick = onRemoveDownload) {
                Text(stringResource(R.string.book_remove_download))
            }
        }
        // A single button toggles the mark: a heard chapter offers to unmark it, any other chapter
        // offers to mark it.
        TextButton(onClick = if (isListened) onMarkNotListened else onMarkListened) {
            Text(stringResource(if (isListened) R.string.book_mark_unlistened else R.string.book_mark_listened))
        }
    }
}
