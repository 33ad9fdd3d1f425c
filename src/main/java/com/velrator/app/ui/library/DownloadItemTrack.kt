/*
 * Makes one track local, reporting each progress fraction to the bulk notifier with the shared
 * completed count and total.
 */
package com.velrator.app.ui.library

import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.domain.model.Track
import kotlin.jvm.internal.Ref

internal suspend fun downloadItemTrack(handler: LibraryMusicHandler, item: MusicListTrack, track: Track, completed: Ref.IntRef, total: Int): EnsureTrackOutcome =
    handler.trackDownloadEnsurer.ensureTrackLocal(item.bookId, track, { frac ->
        handler.musicDownloadNotifier.updateBulk(completed.element, total, item.trackId, frac)
    })
