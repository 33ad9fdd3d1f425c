/*
 * Resolves the music library tracks and returns all of them while the network is online; offline,
 * it keeps only tracks stored locally for their book.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.music.MusicLibraryTrack

internal class BuildMusicLibraryTracksLocalFilter(
    private val handler: LibraryMusicHandler,
) {
    suspend operator fun invoke(): List<MusicLibraryTrack> {
        val all = handler.catalogRepository.resolveMusicLibraryTracks()
        if (handler.uiState.value.isNetworkOnline) return all
        return all.filter {
            handler.trackDownloadEnsurer.isTrackLocal(it.book.id, it.track.id)
        }
    }
}
