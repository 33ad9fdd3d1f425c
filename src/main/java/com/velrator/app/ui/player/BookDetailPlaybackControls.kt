package com.velrator.app.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.domain.model.Track
import com.velrator.app.ui.components.PauseGlyph
import com.velrator.app.ui.components.PlayGlyph
import com.velrator.app.ui.theme.durationLabel
import com.velrator.app.ui.theme.velratorAppBg
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted

/** How far the seek buttons move, back or forward. */
private const val SEEK_STEP_MS = 15_000L

/**
 * Controls for the chapter that plays: its title, a slider that seeks to a fraction, the times,
 * and seek back, play/pause and seek forward.
 */
@Composable
fun BookDetailPlaybackControls(
    track: Track,
    positionMs: Long,
    durationMs: Long,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    onSeekBy: (Long) -> Unit,
    onSeekToFraction: (Float) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            text = track.title,
            color = velratorInk,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Slider(
            value = if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f,
            onValueChange = onSeekToFraction,
            enabled = durationMs > 0L,
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(durationLabel(positionMs), color = velratorMuted, style = MaterialTheme.typography.labelMedium)
            Text(durationLabel(durationMs), color = velratorMuted, style = MaterialTheme.typography.labelMedium)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = { onSeekBy(-SEEK_STEP_MS) }) {
                Text(stringResource(R.string.book_seek_back))
            }
            Button(onClick = onPlayPause) {
                if (isPlaying) PauseGlyph(color = velratorAppBg) else PlayGlyph(color = velratorAppBg)
                Spacer(Modifier.width(6.dp))
                Text(stringResource(if (isPlaying) R.string.book_pause else R.string.book_play))
            }
            TextButton(onClick = { onSeekBy(SEEK_STEP_MS) }) {
                Text(stringResource(R.string.book_seek_forward))
            }
        }
    }
}
