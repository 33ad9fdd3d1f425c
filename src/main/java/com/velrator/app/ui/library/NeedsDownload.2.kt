package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack

/**
 * Checks the entry's book id together with the resolved track's id; true means that pair is not
 * local.
 */
internal suspend fun LibraryMusicHandler.needsDownload(
    targetEntry: MusicLibraryTrack,
    resolvedTrack: Track,
): Boolean = !trackDownloadEnsurer.isTrackLocal(targetEntry.book.id, resolvedTrack.id)
