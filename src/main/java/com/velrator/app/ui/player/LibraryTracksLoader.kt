/*
 * Resolves the music library's tracks through the catalog repository and returns them in the order
 * MusicShuffleQueue.order produces for the given track's id.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack
import com.velrator.app.domain.music.MusicShuffleQueue
import kotlinx.coroutines.CoroutineScope

internal class LibraryTracksLoader(
    private val viewModel: BookDetailViewModel,
    private val track: Track,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<MusicLibraryTrack> {
        val tracks = viewModel.catalogRepository.resolveMusicLibraryTracks()
        return MusicShuffleQueue.order(tracks, track.id)
    }
}
