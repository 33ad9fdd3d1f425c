/*
 * Renders one row of cycle cards in a lazy list: the index selects a pre-grouped list of cycles,
 * and each cycle gets a card. Each card reads its saved state from the map by cycle id. Live
 * playback state from cyclePlayback is applied only to the card whose id matches
 * cyclePlayback.cycleId.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velrator.app.domain.model.Cycle

internal class LibraryCycleRowItemContent(
    private val items: List<List<Cycle>>,
    private val cycleCardStateById: Map<String, CycleCardState>,
    private val cyclePlayback: CyclePlaybackUi,
    private val onCycleClick: (Cycle) -> Unit,
    private val onCyclePlay: (Cycle) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        itemIndex: Int,
    ) {
        // itemIndex must be within the bounds of items, or the list lookup throws.
        val rowItems = items[itemIndex]
        Row(
            modifier =
                Modifier
                    .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (cycle in rowItems) {
                // A cycle with no entry in the map falls back to a default CycleCardState, so a
                // missing id still renders a card.
                val cardState = cycleCardStateById[cycle.id] ?: CycleCardState()
                val rowPlayback = cyclePlayback.cycleId == cycle.id
                val isDownloaded = cardState.isDownloaded
                val listenedProgress = cardState.progressFraction
                val continueState = cardState.continueState
                // Only the cycle matching the playback id can show as playing; every other card
                // gets false.
                val isPlaying =
                    rowPlayback && cyclePlayback.isPlaying
                // Progress is passed only while that matching cycle is preparing. For example, a
                // matching cycle that is already playing gets null, and so does any non-matching
                // cycle.
                val downloadProgress =
                    if (rowPlayback && cyclePlayback.isPreparing) {
                        cyclePlayback.downloadProgress
                    } else {
                        null
                    }
                // Keyed on both the callback and the cycle, so the action object is rebuilt only
                // when either of them changes.
                val clickCycle = remember(onCycleClick, cycle) { CycleClickAction(onCycleClick, cycle) }
                val playCycle = remember(onCyclePlay, cycle) { CyclePlayAction(onCyclePlay, cycle) }
                // Each card takes weight 1f, so a row of two cards splits the width equally with
                // 16dp between them.
                LibraryCycleCard(
                    cycle = cycle,
                    isDownloaded = isDownloaded,
                    listenedProgress = listenedProgress,
                    continueState = continueState,
                    isPlaying = isPlaying,
                    downloadProgress = downloadProgress,
                    onClick = clickCycle,
                    onPlay = playCycle,
                    modifier = Modifier.weight(1f),
                )
            }
            // Keeps a lone card at half width in the last row.
            if (rowItems.size == 1) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
