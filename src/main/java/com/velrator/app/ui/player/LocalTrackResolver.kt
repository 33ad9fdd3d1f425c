/*
 * Ensures a track from a music library entry is stored locally by calling the download ensurer
 * with that entry's book id.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack
import kotlinx.coroutines.CoroutineScope

internal class LocalTrackResolver(
    private val viewModel: BookDetailViewModel,
    private val target: MusicLibraryTrack,
    private val track: Track,
) {
    suspend operator fun invoke(scope: CoroutineScope): Track? {
        val outcome =
            viewModel.trackDownloadEnsurer.ensureTrackLocal(
                bookId = target.book.id,
                track = track,
            )
        // Only the track is kept from the outcome; null means no track came back.
        return outcome.track
    }
}
