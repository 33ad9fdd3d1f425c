/*
 * Renders one cycle as a single LazyColumn: a back button, a header with title, book count,
 * downloaded badge, listened percentage and resume meta, an action block, then one row per book in
 * cycle order. All data arrives precomputed as a CycleCardState plus maps keyed by book id; the
 * screen only reads them and reports taps through the callbacks. Each book's listen label is
 * derived here by bookListenStateRes from that book's tracks and stored progress. The column is a
 * haze source, so blurred surfaces drawn with the same HazeState can sample it.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.Track
import com.velrator.app.ui.components.CheckCircleGlyph
import com.velrator.app.ui.components.ChevronLeftGlyph
import com.velrator.app.ui.components.ContinueResumeMeta
import com.velrator.app.ui.components.ContinueResumeVariant
import com.velrator.app.ui.components.DownloadGlyph
import com.velrator.app.ui.components.bookAuthorLabel
import com.velrator.app.ui.theme.velratorAmber
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/** One cycle: its books in cycle order with downloaded and listened state, and the cycle's actions. */
@Composable
fun CycleDetailScreen(
    innerPadding: PaddingValues,
    hazeState: HazeState,
    selectedCycle: Cycle,
    state: CycleCardState,
    downloadedBookIds: Set<String>,
    tracksByBookId: Map<String, List<Track>>,
    audiobookProgressByBookId: Map<String, AudiobookProgress>,
    onBack: () -> Unit,
    onBookClick: (Book) -> Unit,
    onDownloadCycle: () -> Unit,
    onMarkCycleListened: () -> Unit,
    onRemoveCycleDownloads: () -> Unit,
    bottomScrollPadding: Dp,
) {
    // bottomScrollPadding is content padding rather than modifier padding, so rows still draw
    // under the bottom area but the last row can scroll above it.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(innerPadding).hazeSource(hazeState),
        contentPadding = PaddingValues(bottom = bottomScrollPadding),
    ) {
        // Fixed keys on the static items never clash with the book rows, whose keys all carry the
        // cycleBook: prefix.
        item(key = "back") {
            TextButton(onClick = onBack, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
                ChevronLeftGlyph(size = 18.dp)
                Spacer(modifier = Modifier.width(4.dp))
                Text(stringResource(R.string.library_back))
            }
        }
        item(key = "header") {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = selectedCycle.title,
                    color = velratorInk,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = stringResource(R.string.library_cycle_books, selectedCycle.books.size),
                    color = velratorMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (state.isDownloaded) {
                    LabelWithGlyph(text = stringResource(R.string.library_downloaded)) { CheckCircleGlyph(color = velratorTeal, size = 14.dp) }
                }
                // A null fraction hides both the bar and the percentage; the text truncates, so
                // 0.999 shows as 99, not 100.
                state.progressFraction?.let { fraction ->
                    LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth(), color = velratorAmber)
                    Text(
                        text = stringResource(R.string.library_listened_percent, (fraction * 100).toInt()),
                        color = velratorMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                state.continueState?.let { ContinueResumeMeta(it, ContinueResumeVariant.Inline) }
            }
        }
        item(key = "actions") {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Download depends on the cycle not being fully downloaded, while removal depends
                // on any local file existing, so a partly downloaded cycle shows both buttons.
                if (!state.isDownloaded) {
                    Button(onClick = onDownloadCycle, modifier = Modifier.fillMaxWidth()) {
                        DownloadGlyph(size = 16.dp)
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(stringResource(R.string.library_download_cycle))
                    }
                }
                // One button serves both directions: the label flips once the whole cycle is
                // listened, but onMarkCycleListened takes no argument, so the caller chooses mark
                // or unmark from the same state.
                OutlinedButton(onClick = onMarkCycleListened, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        stringResource(
                            if (state.isCycleFullyListened) R.string.library_mark_unlistened else R.string.library_mark_listened,
                        ),
                    )
                }
                if (state.hasAnyLocalPath) {
                    OutlinedButton(onClick = onRemoveCycleDownloads, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.library_remove_downloads))
                    }
                }
            }
        }
        // Position is index + 1, so the first book shows 1; a book missing from either map gets an
        // empty track list or null progress, which bookListenStateRes turns into no label.
        itemsIndexed(selectedCycle.books, key = { _, book -> "cycleBook:" + book.id }) { index, book ->
            CycleBookRow(
                position = index + 1,
                book = book,
                isDownloaded = book.id in downloadedBookIds,
                listenStateRes = bookListenStateRes(tracksByBookId[book.id].orEmpty(), audiobookProgressByBookId[book.id]),
                onClick = { onBookClick(book) },
            )
        }
    }
}

/**
 * One tappable book row: the position number, then title and author, and a status line whose
 * downloaded badge and listen label each appear only when present.
 */
@Composable
private fun CycleBookRow(position: Int, book: Book, isDownloaded: Boolean, listenStateRes: Int?, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = position.toString(), color = velratorMuted, style = MaterialTheme.typography.titleMedium)
        // weight(1f) gives the text column whatever width the number leaves, so long titles wrap
        // instead of widening the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(text = book.title, color = velratorInk, style = MaterialTheme.typography.bodyLarge)
            Text(text = bookAuthorLabel(book), color = velratorMuted, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (isDownloaded) {
                    LabelWithGlyph(text = stringResource(R.string.library_downloaded)) { CheckCircleGlyph(color = velratorTeal, size = 14.dp) }
                }
                // listenStateRes is a string resource id; null, as for an unstarted book, leaves
                // the label out.
                if (listenStateRes != null) {
                    Text(text = stringResource(listenStateRes), color = velratorAmber, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/** Listened when progress stands at the end of the last track; not started at the first track's start. */
private fun bookListenStateRes(tracks: List<Track>, progress: AudiobookProgress?): Int? {
    // Without progress or tracks there is nothing to compare against, so no label is shown.
    if (progress == null || tracks.isEmpty()) return null
    // Sorting by sortOrder makes first and last mean first and last chapter, whatever order the
    // map held.
    val sorted = tracks.sortedBy { it.sortOrder }
    val last = sorted.last()
    // A last track with unknown duration compares against Long.MAX_VALUE and so never counts as
    // listened; with a duration of 3_600_000 ms, a position of 3_600_000 counts, 3_599_999 does
    // not.
    if (progress.trackId == last.id && progress.positionMs >= (last.durationMs ?: Long.MAX_VALUE)) {
        return R.string.library_book_listened
    }
    // Only exactly 0 ms on the first chapter reads as not started; 1 ms in, or any position on a
    // later chapter, yields in progress.
    if (progress.trackId == sorted.first().id && progress.positionMs == 0L) return null
    return R.string.library_book_in_progress
}
