/*
 * Draws the compact now-playing strip over a thin position bar. The strip is a tappable row with a
 * tinted cover tile, titles, an optional download ring and a play/pause button. All values come in
 * as parameters and nothing is remembered here, so the caller recomposes it as playback state
 * changes. GlyphWord is also used by the fixed header's back button. coverTint derives the tile
 * colour from the seed.
 */
package com.velrator.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velrator.app.R
import com.velrator.app.ui.theme.VelratorBorder
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.VelratorSurfaceMuted
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal

/**
 * Compact mini player: a cover tile, title and subtitle, the track's download progress while it
 * downloads, a play/pause button and the playback position as a thin bar. A tap on the row
 * calls [onClick]. The cover tile shows the player glyph for music and the library glyph
 * otherwise.
 */
@Composable
fun MiniPlayer(
    title: String?,
    subtitle: String?,
    coverSeed: String?,
    isMusicPlaying: Boolean,
    isPlaying: Boolean,
    positionMs: Long,
    durationMs: Long,
    downloadProgress: Float?,
    onClick: () -> Unit,
    onPlayPause: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        // Tapping the row opens the player. The play button inside handles its own taps, so
        // pausing does not also trigger onClick.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // coverTint hashes the seed; a null seed hashes to 0 and so takes the first tone.
            // floorMod keeps negative hashes in range: for example, a hash of -7 over 3 tones
            // picks index 2.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(coverTint(coverSeed)),
                contentAlignment = Alignment.Center,
            ) {
                // The tile glyph depends only on isMusicPlaying, not on the cover seed.
                if (isMusicPlaying) PlayerGlyph(color = velratorInk) else LibraryGlyph(color = velratorInk)
            }
            Spacer(modifier = Modifier.width(10.dp))
            // Weight gives the titles whatever width is left, so long text is cut off with an
            // ellipsis instead of pushing the button off the row.
            MiniPlayerTitles(title, subtitle, Modifier.weight(1f))
            // A null progress hides the ring; any other value is drawn as a fraction of the
            // circle.
            if (downloadProgress != null) {
                CircularProgressIndicator(
                    progress = { downloadProgress },
                    modifier = Modifier.size(20.dp),
                    color = velratorTeal,
                    trackColor = VelratorBorder,
                    strokeWidth = 2.dp,
                )
            }
            // The label names the action the button will take, so a playing track shows pause.
            val playLabel = stringResource(if (isPlaying) R.string.shell_pause else R.string.shell_play)
            IconButton(onClick = onPlayPause, modifier = Modifier.semantics { contentDescription = playLabel }) {
                GlyphWord(playLabel) { if (isPlaying) PauseGlyph() else PlayGlyph() }
            }
        }
        // The bar shows position over duration, clamped to 0..1. For example, 30000 of 120000 ms
        // fills a quarter. A duration of 0 leaves the bar empty instead of dividing by zero, and a
        // position past the end shows it full.
        LinearProgressIndicator(
            progress = { if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f },
            modifier = Modifier.fillMaxWidth().height(2.dp),
            color = velratorTeal,
            trackColor = VelratorBorder,
        )
    }
}

/** A glyph-only button's word under its placeholder glyph; the button's contentDescription names it already. */
@Composable
internal fun GlyphWord(word: String, glyph: @Composable () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        glyph()
        // Cleared semantics stop screen readers from reading the word a second time after the
        // button's description.
        Text(word, color = velratorMuted, fontSize = 8.sp, lineHeight = 9.sp, maxLines = 1, modifier = Modifier.clearAndSetSemantics {})
    }
}

/** The playing item's title and, when there is one, its second line. */
@Composable
internal fun MiniPlayerTitles(title: String?, subtitle: String?, modifier: Modifier) {
    Column(modifier = modifier) {
        // A null title renders as an empty line, so the row keeps its height.
        Text(
            text = title.orEmpty(),
            color = velratorInk,
            style = MaterialTheme.typography.titleSmall,
            fontFamily = VelratorSans,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Without a subtitle, the column holds only the title line.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = velratorMuted,
                style = MaterialTheme.typography.bodySmall,
                fontFamily = VelratorSans,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** A steady tile colour per seed: the seed's hash picks one of a few tones. */
private fun coverTint(coverSeed: String?) = listOf(VelratorSurfaceMuted, VelratorBorder, velratorTeal.copy(alpha = 0.35f))
    .let { tones -> tones[Math.floorMod(coverSeed.hashCode(), tones.size)] }
