/*
 * Lays out the mini player as two rows and an optional progress line: titles that expand the
 * player, then transport, rate, download and dismiss controls. It holds no state; every value
 * comes in as a parameter and every action goes out through a callback, with only the next
 * playback rate computed here. Transport and rate buttons are disabled without a track, while
 * download and cancel appear only when their callbacks are given.
 */
package com.velrator.app.ui.shell

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Cycle
import com.velrator.app.ui.components.DownloadGlyph
import com.velrator.app.ui.components.GlyphWord
import com.velrator.app.ui.components.MiniPlayerTitles
import com.velrator.app.ui.components.PauseGlyph
import com.velrator.app.ui.components.PlayGlyph
import com.velrator.app.ui.components.SkipNextGlyph
import com.velrator.app.ui.components.SkipPreviousGlyph
import com.velrator.app.ui.theme.VelratorBorder
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal
import java.util.Locale

/** The speeds the rate button steps through, in order, wrapping around. */
private val playbackRates = listOf(1f, 1.25f, 1.5f, 2f, 0.75f)

/**
 * Steps to the entry after the current rate and wraps, so 2f goes to 0.75f and 0.75f back to 1f.
 * Matching uses exact float equality, and a rate not in the list has index -1, so it jumps to the
 * first entry, 1f.
 */
private fun nextPlaybackRate(rate: Float): Float =
    playbackRates[(playbackRates.indexOf(rate) + 1) % playbackRates.size]

/** "1×", "1.25×", "1.5×". */
internal fun playbackRateLabel(rate: Float): String =
    String.format(Locale.US, "%.2f", rate).trimEnd('0').trimEnd('.') + "×"

/**
 * The shell's mini player: title and subtitle (a tap expands the player), transport controls,
 * playback rate, download of the playing book and dismiss. [musicDownloadState] is the playing
 * book's download progress, non-null while it downloads. [cycleProgressFraction] is the listened
 * share of the playing cycle.
 */
@Composable
fun MiniPlayer(
    area: Area,
    book: Book?,
    cycle: Cycle?,
    title: String?,
    subtitle: String?,
    cycleProgressFraction: Float?,
    isPlaying: Boolean,
    rate: Float,
    hasTrack: Boolean,
    musicDownloadState: Float?,
    onExpand: () -> Unit,
    onDismiss: () -> Unit,
    onSkipBack: () -> Unit,
    onPlayPause: () -> Unit,
    onSkipForward: () -> Unit,
    onSetRate: (Float) -> Unit,
    onDownload: (() -> Unit)?,
    onCancelDownload: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Read once and used three times: as the click label of the titles, as the expand button's
    // text and as its content description.
    val expandLabel = stringResource(R.string.shell_expand_player)
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // When no subtitle is given, it falls back to the book title, then to the cycle title.
            MiniPlayerTitles(
                title = title,
                subtitle = subtitle ?: book?.title ?: cycle?.title,
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClickLabel = expandLabel, onClick = onExpand)
                    .padding(vertical = 6.dp),
            )
            TextButton(onClick = onExpand, modifier = Modifier.semantics { contentDescription = expandLabel }) {
                Text(text = expandLabel, color = velratorTeal, fontFamily = VelratorSans)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            // The labels follow the area, matching the view model's choice between skipping tracks
            // for music and seeking by time otherwise.
            val backLabel = stringResource(if (area == Area.MUSIC) R.string.shell_previous_track else R.string.shell_skip_back)
            // The transport buttons take no clicks while hasTrack is false.
            IconButton(onClick = onSkipBack, enabled = hasTrack, modifier = Modifier.semantics { contentDescription = backLabel }) {
                SkipPreviousGlyph()
            }
            val playLabel = stringResource(if (isPlaying) R.string.shell_pause else R.string.shell_play)
            IconButton(onClick = onPlayPause, enabled = hasTrack, modifier = Modifier.semantics { contentDescription = playLabel }) {
                // Both the glyph and its label switch on isPlaying, showing pause while playing.
                GlyphWord(playLabel) { if (isPlaying) PauseGlyph() else PlayGlyph() }
            }
            val forwardLabel = stringResource(if (area == Area.MUSIC) R.string.shell_next_track else R.string.shell_skip_forward)
            IconButton(onClick = onSkipForward, enabled = hasTrack, modifier = Modifier.semantics { contentDescription = forwardLabel }) {
                SkipNextGlyph()
            }
            val rateLabel = stringResource(R.string.shell_playback_speed)
            // Sends the next rate rather than storing it here; the label changes only when a new
            // rate parameter comes back.
            TextButton(
                onClick = { onSetRate(nextPlaybackRate(rate)) },
                enabled = hasTrack,
                modifier = Modifier.semantics { contentDescription = rateLabel },
            ) {
                // playbackRateLabel formats with two decimals in the US locale, then trims
                // trailing zeros and a bare point. So 1f becomes 1.00, then 1, shown as 1×; 1.5f
                // shows 1.5×; 1.25f stays 1.25×.
                Text(text = playbackRateLabel(rate), color = velratorTeal, fontFamily = VelratorSans)
            }
            // Takes the leftover width, so the download and dismiss controls sit at the row's end.
            Spacer(modifier = Modifier.weight(1f))
            // A non-null value shows a 20 dp ring filled to that fraction in place of the download
            // button. The value is read inside the progress lambda.
            if (musicDownloadState != null) {
                CircularProgressIndicator(
                    progress = { musicDownloadState },
                    modifier = Modifier.size(20.dp),
                    color = velratorTeal,
                    trackColor = VelratorBorder,
                    strokeWidth = 2.dp,
                )
                // Cancel appears beside the ring only when a cancel callback is given.
                if (onCancelDownload != null) {
                    TextButton(onClick = onCancelDownload) {
                        Text(text = stringResource(R.string.shell_cancel_download), color = velratorMuted, fontFamily = VelratorSans)
                    }
                }
            } else if (onDownload != null) {
                // Shown only while nothing is downloading and a download callback exists; with
                // neither, the slot stays empty.
                val downloadLabel = stringResource(R.string.shell_download)
                IconButton(onClick = onDownload, modifier = Modifier.semantics { contentDescription = downloadLabel }) {
                    GlyphWord(downloadLabel) { DownloadGlyph() }
                }
            }
            val dismissLabel = stringResource(R.string.shell_dismiss_player)
            // Dismiss is always enabled, even without a track. The icon's own description is null
            // because the button carries it.
            IconButton(onClick = onDismiss, modifier = Modifier.semantics { contentDescription = dismissLabel }) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = null, tint = velratorMuted)
            }
        }
        if (cycleProgressFraction != null) {
            // A 2 dp full-width bar, drawn only when a cycle fraction is given.
            LinearProgressIndicator(
                progress = { cycleProgressFraction },
                modifier = Modifier.fillMaxWidth().height(2.dp),
                color = velratorTeal,
                trackColor = VelratorBorder,
            )
        }
    }
}
