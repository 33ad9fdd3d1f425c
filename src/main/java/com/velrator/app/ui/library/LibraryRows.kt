/*
 * Builds the reusable rows and cards that the Library screen places in its list: a cycle card, a
 * music track row, a "download all" control and a small glyph-plus-label helper. Every composable
 * is stateless: it draws only from its parameters and reports taps through the lambdas it is
 * given, so the caller owns all playback and download state. Optional values such as progress
 * fractions or the resume state are passed as nullable, and a null hides that part of the layout.
 * Percent labels come from multiplying a 0..1 fraction by 100 and truncating with toInt.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.progress.BookContinueState
import com.velrator.app.playback.MusicDownloadState
import com.velrator.app.ui.components.CheckCircleGlyph
import com.velrator.app.ui.components.ContinueResumeMeta
import com.velrator.app.ui.components.ContinueResumeVariant
import com.velrator.app.ui.components.DownloadGlyph
import com.velrator.app.ui.components.PauseGlyph
import com.velrator.app.ui.components.PlayGlyph
import com.velrator.app.ui.theme.VelratorSurfaceRaised
import com.velrator.app.ui.theme.durationLabel
import com.velrator.app.ui.theme.velratorAmber
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal

/** A cycle's card: title, downloaded mark, listened progress, resume point, download progress, play. */
@Composable
fun LibraryCycleCard(
    cycle: Cycle,
    isDownloaded: Boolean,
    listenedProgress: Float?,
    continueState: BookContinueState?,
    isPlaying: Boolean,
    downloadProgress: Float?,
    onClick: () -> Unit,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole card is clickable and opens the cycle via onClick. The play button below has its
    // own click handler, so tapping it triggers onPlay instead of opening the card.
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = VelratorSurfaceRaised,
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Long cycle titles are capped at two lines and end with an ellipsis, which keeps
            // cards in the same row at similar heights.
            Text(
                text = cycle.title,
                color = velratorInk,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The count comes from cycle.books.size, so an empty cycle still shows its label with
            // zero.
            Text(
                text = stringResource(R.string.library_cycle_books, cycle.books.size),
                color = velratorMuted,
                style = MaterialTheme.typography.labelSmall,
            )
            if (isDownloaded) {
                LabelWithGlyph(text = stringResource(R.string.library_downloaded)) { CheckCircleGlyph(color = velratorTeal, size = 14.dp) }
            }
            // A null listenedProgress hides both the bar and its percent text. A value of 0f still
            // shows a bar at 0%.
            if (listenedProgress != null) {
                LinearProgressIndicator(progress = { listenedProgress }, modifier = Modifier.fillMaxWidth(), color = velratorAmber)
                Text(
                    text = stringResource(R.string.library_listened_percent, (listenedProgress * 100).toInt()),
                    color = velratorMuted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The inline variant is the shown mode; the component itself decides what the resume
            // text says.
            if (continueState != null) {
                ContinueResumeMeta(continueState, ContinueResumeVariant.Inline)
            }
            // A null downloadProgress means no download is running, so no teal bar or text
            // appears. Listened progress and download progress can be shown at the same time, one
            // below the other.
            if (downloadProgress != null) {
                LinearProgressIndicator(progress = { downloadProgress }, modifier = Modifier.fillMaxWidth(), color = velratorTeal)
                Text(
                    text = stringResource(R.string.library_downloading_percent, (downloadProgress * 100).toInt()),
                    color = velratorTeal,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The glyph and the label are both chosen from isPlaying, so they always agree. The
            // card itself never pauses or plays: it only calls onPlay and waits for the caller to
            // flip isPlaying.
            TextButton(onClick = onPlay) {
                if (isPlaying) PauseGlyph(size = 16.dp) else PlayGlyph(size = 16.dp)
                Spacer(modifier = Modifier.width(6.dp))
                Text(stringResource(if (isPlaying) R.string.library_pause else R.string.library_play))
            }
        }
    }
}

/** One music track: title, artist and length; download, its progress, or removing the download. */
@Composable
fun MusicTrackRow(
    track: MusicListTrack,
    isCurrent: Boolean,
    isDownloading: Boolean,
    downloadProgress: Float?,
    onClick: () -> Unit,
    onDownload: () -> Unit,
    onDeleteDownload: () -> Unit,
) {
    // The entire row opens or selects the track through onClick, while the trailing button has
    // separate download and delete actions.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // isCurrent only changes the title colour to teal. It does not affect which trailing
            // action is offered.
            Text(
                text = track.title,
                color = if (isCurrent) velratorTeal else velratorInk,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Nulls are dropped before joining. With both artist and duration present, the parts
            // are separated by " · ". With only one, no separator appears. With neither, the line
            // is an empty string.
            Text(
                text = listOfNotNull(track.artist, track.durationMs?.let { durationLabel(it) }).joinToString(" · "),
                color = velratorMuted,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The listened mark is a separate amber line, shown only when the track reports
            // isListened.
            if (track.isListened) {
                Text(
                    text = stringResource(R.string.library_track_listened),
                    color = velratorAmber,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        when {
            // The order of the when branches matters: an active download wins over an existing
            // one. A null progress while isDownloading is shown as 0%, and for example 0.72 is
            // shown as 72%.
            isDownloading -> Text(
                text = stringResource(R.string.library_downloading_percent, ((downloadProgress ?: 0f) * 100).toInt()),
                color = velratorTeal,
                style = MaterialTheme.typography.labelMedium,
            )
            // Delete is offered only when no download is running, so a track can't be deleted in
            // the middle of its own download.
            track.isDownloaded -> TextButton(onClick = onDeleteDownload) {
                Text(stringResource(R.string.library_delete_download))
            }
            else -> TextButton(onClick = onDownload) {
                DownloadGlyph(size = 16.dp)
                Spacer(modifier = Modifier.width(6.dp))
                Text(stringResource(R.string.library_download))
            }
        }
    }
}

/** Downloads every listed track; while it runs, shows how many are done. */
@Composable
fun MusicDownloadAllButton(
    musicTrackList: List<MusicListTrack>,
    musicDownload: MusicDownloadState,
    onDownloadAllMusic: () -> Unit,
) {
    // Exactly one of three states is shown: a running bulk download, "all downloaded", or the
    // button that starts the bulk download.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        when {
            // bulkActive takes priority, so the counter appears even if every track already
            // reports isDownloaded.
            musicDownload.bulkActive -> {
                Text(
                    text = stringResource(R.string.library_download_all_progress, musicDownload.bulkDownloaded, musicDownload.bulkTotal),
                    color = velratorTeal,
                    style = MaterialTheme.typography.labelMedium,
                )
                // Guarding against a zero total avoids dividing by zero. For example, 3 done out
                // of 8 gives 0.375, while a total of 0 shows an empty bar.
                val total = musicDownload.bulkTotal
                LinearProgressIndicator(
                    progress = { if (total > 0) musicDownload.bulkDownloaded.toFloat() / total else 0f },
                    modifier = Modifier.fillMaxWidth(),
                    color = velratorTeal,
                )
            }
            // all() returns true for an empty list, so an empty track list would show the "all
            // downloaded" text instead of the button.
            musicTrackList.all { it.isDownloaded } -> Text(
                text = stringResource(R.string.library_all_downloaded),
                color = velratorMuted,
                style = MaterialTheme.typography.labelMedium,
            )
            else -> OutlinedButton(onClick = onDownloadAllMusic) {
                DownloadGlyph(size = 16.dp)
                Spacer(modifier = Modifier.width(6.dp))
                Text(stringResource(R.string.library_download_all))
            }
        }
    }
}

/**
 * Draws a glyph followed by a muted small label. It is internal so the cycle card here and the
 * book row in the screen share the same "downloaded" mark.
 */
@Composable
internal fun LabelWithGlyph(text: String, glyph: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        glyph()
        Text(text = text, color = velratorMuted, style = MaterialTheme.typography.labelSmall)
    }
}
