/*
 * Shows what the app shell reports as now playing in a full-screen sheet, blurring whatever the
 * shared HazeState tracks behind it. All values come from AppShellUiState and MusicDownloadState;
 * the sheet keeps no state of its own and only calls onClose. Position and duration feed both a
 * progress bar and two time labels. A second, thinner bar appears while the playing book or track
 * is downloading.
 */
package com.velrator.app.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.playback.MusicDownloadState
import com.velrator.app.ui.shell.AppShellUiState
import com.velrator.app.ui.theme.VelratorBorder
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.VelratorSheetBg
import com.velrator.app.ui.theme.durationLabel
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * Full-screen now-playing sheet over the blurred content: title, subtitle, the playing book's
 * (or track's) download progress while it downloads, and position against duration. Slides in
 * and out with [visible]; [onClose] (the close button or back) closes it.
 */
@Composable
fun NowPlayingSheet(
    visible: Boolean,
    hazeState: HazeState,
    playbackState: AppShellUiState,
    musicDownloadState: MusicDownloadState,
    onClose: () -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically { it },
        exit = slideOutVertically { it },
    ) {
        // Added when the sheet opens, after every screen's handler, so back closes the sheet first.
        BackHandler(enabled = visible, onBack = onClose)
        // The surface itself is transparent; the haze effect paints the sheet color, a 90% alpha
        // tint of it and a 24 dp blur of the content behind.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .hazeEffect(
                    hazeState,
                    HazeStyle(
                        backgroundColor = VelratorSheetBg,
                        tint = HazeTint(VelratorSheetBg.copy(alpha = 0.9f)),
                        blurRadius = 24.dp,
                        noiseFactor = 0f,
                    ),
                ),
            color = Color.Transparent,
        ) {
            // The insets keep the header and labels clear of the status and navigation bars before
            // the 24 dp padding applies.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.shell_now_playing),
                        color = velratorMuted,
                        style = MaterialTheme.typography.labelLarge,
                        fontFamily = VelratorSans,
                        modifier = Modifier.weight(1f),
                    )
                    // The label is resolved here and set on the button. The icon has a null
                    // description, so screen readers don't announce it twice.
                    val closeLabel = stringResource(R.string.shell_close_now_playing)
                    IconButton(onClick = onClose, modifier = Modifier.semantics { contentDescription = closeLabel }) {
                        Icon(imageVector = Icons.Filled.Close, contentDescription = null, tint = velratorInk)
                    }
                }
                // This spacer and the last one take equal weight, which centers the title block
                // vertically between the header and the bottom.
                Spacer(modifier = Modifier.weight(1f))
                // A missing title shows as empty text, while a missing subtitle drops its line
                // entirely.
                Text(
                    text = playbackState.nowPlayingTitle.orEmpty(),
                    color = velratorInk,
                    style = MaterialTheme.typography.headlineSmall,
                    fontFamily = VelratorSans,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                playbackState.nowPlayingSubtitle?.let { subtitle ->
                    Text(
                        text = subtitle,
                        color = velratorMuted,
                        style = MaterialTheme.typography.bodyLarge,
                        fontFamily = VelratorSans,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // The book's entry is tried first. If there is no book, or it has no entry, the
                // track progress keyed by the cover seed is used. When neither gives a value, the
                // result is null and no bar is drawn.
                val downloadProgress = playbackState.nowPlayingBook?.let { musicDownloadState[it.id] }
                    ?: playbackState.nowPlayingCoverSeed?.let { musicDownloadState.progressForTrack(it) }
                if (downloadProgress != null) {
                    // The download bar is 2 dp high in the muted color, set apart from the 4 dp
                    // teal playback bar below it.
                    LinearProgressIndicator(
                        progress = { downloadProgress },
                        modifier = Modifier.fillMaxWidth().height(2.dp),
                        color = velratorMuted,
                        trackColor = VelratorBorder,
                    )
                }
                val durationMs = playbackState.durationMs
                // Guarded against a zero duration and clamped: 30000 of 120000 ms fills 0.25, and
                // a position past the end fills 1.
                LinearProgressIndicator(
                    progress = { if (durationMs > 0L) (playbackState.positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f },
                    modifier = Modifier.fillMaxWidth().height(4.dp),
                    color = velratorTeal,
                    trackColor = VelratorBorder,
                )
                // The position label takes the free width, which pushes the duration label to the
                // right edge.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = durationLabel(playbackState.positionMs),
                        color = velratorMuted,
                        style = MaterialTheme.typography.labelMedium,
                        fontFamily = VelratorSans,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        text = durationLabel(durationMs),
                        color = velratorMuted,
                        style = MaterialTheme.typography.labelMedium,
                        fontFamily = VelratorSans,
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
