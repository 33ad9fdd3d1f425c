/*
 * Hands the whole job of resolving the music library's track list to the handler's catalog
 * repository.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.music.MusicLibraryTrack

internal suspend fun resolveMusicLibraryTracks(handler: LibraryMusicHandler): List<MusicLibraryTrack> {
    return handler.catalogRepository.resolveMusicLibraryTracks()
}
