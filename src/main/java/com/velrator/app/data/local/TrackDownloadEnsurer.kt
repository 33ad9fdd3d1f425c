/*
 * Gives playback a track with a localPath: an existing file is reused, otherwise the file is
 * downloaded with the stored access token and its path recorded in CatalogRepository. Errors come
 * back as an EnsureTrackOutcome instead of being thrown, except cancellation. Every local check
 * rereads the book's tracks, so CatalogRepository's file-exists test decides.
 */
package com.velrator.app.data.local

import com.velrator.app.data.remote.DownloadRepository
import com.velrator.app.data.remote.RemoteException
import com.velrator.app.data.remote.SessionRepository
import com.velrator.app.domain.model.Track
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * Makes a track playable from a local file, downloading it with the stored session when needed.
 */
class TrackDownloadEnsurer @Inject constructor(
    private val catalogRepository: CatalogRepository,
    private val downloadRepository: DownloadRepository,
    private val sessionRepository: SessionRepository,
) {
    suspend fun ensureTrackLocal(bookId: String, track: Track, onProgress: (Float) -> Unit = {}): EnsureTrackOutcome {
        // Already local: returned with the found path, with no session or network needed.
        localPath(bookId, track.id)?.let { return EnsureTrackOutcome(track.copy(localPath = it), null) }
        // Without a session, no request is made.
        val session = sessionRepository.currentSession()
            ?: return EnsureTrackOutcome(null, EnsureTrackOutcome.Failure.NOT_SIGNED_IN)
        val file = try {
            // onProgress goes straight to the download, and the token is the one read just above.
            downloadRepository.downloadTrack(session.accessToken, bookId, track.id, onProgress)
        } catch (e: CancellationException) {
            // A cancelled download is not a failure to report.
            throw e
        } catch (e: Exception) {
            // Any other exception becomes a failure code through downloadFailure below.
            return EnsureTrackOutcome(null, downloadFailure(e))
        }
        // The file is complete: record it even if the download is being cancelled right now.
        withContext(NonCancellable) { catalogRepository.markTrackDownloaded(bookId, track.id, file.absolutePath) }
        return EnsureTrackOutcome(track.copy(localPath = file.absolutePath), null)
    }

    suspend fun isTrackLocal(bookId: String, trackId: String): Boolean = localPath(bookId, trackId) != null

    /** The track with its local path when its file exists, else the track as given. */
    suspend fun resolveLocalTrack(bookId: String, track: Track): Track =
        localPath(bookId, track.id)?.let { track.copy(localPath = it) } ?: track

    /**
     * Reads every track of the book and picks by id. The result is null when the row is missing,
     * has no path, or its file is gone.
     */
    private suspend fun localPath(bookId: String, trackId: String): String? =
        catalogRepository.getTracksForBook(bookId).firstOrNull { it.id == trackId }?.localPath
}

/** What a failed download shows: offline, not signed in, no space for the file, or else a failed download. */
fun downloadFailure(e: Exception): EnsureTrackOutcome.Failure = when ((e as? RemoteException)?.code) {
    "__account_offline__" -> EnsureTrackOutcome.Failure.OFFLINE
    "__not_signed_in__" -> EnsureTrackOutcome.Failure.NOT_SIGNED_IN
    "__no_space__" -> EnsureTrackOutcome.Failure.NO_SPACE
    else -> EnsureTrackOutcome.Failure.DOWNLOAD_FAILED
}
