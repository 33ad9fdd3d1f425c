/*
 * Pushes one book's progress as a form POST and pulls all remote rows with a GET, merging them
 * into CatalogRepository by book id. Both directions use the offline code as the fallback, so a
 * non-2xx answer without a backend code reads as offline.
 */
package com.velrator.app.data.remote

import android.content.Context
import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.domain.model.AudiobookProgress
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Listening progress between the local store and the backend (one row per book). */
class ProgressSyncRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val catalogRepository: CatalogRepository,
    private val sessionRepository: SessionRepository,
) {
    private val http = BackendHttp(context)

    suspend fun pushProgress(progress: AudiobookProgress) {
        http.call(
            "POST", "progress", sessionRepository.requireAccessToken(), "__account_offline__",
            form = mapOf(
                "bookId" to progress.bookId,
                "trackId" to progress.trackId,
                "positionMs" to progress.positionMs.toString(),
                "updatedAtEpochMs" to progress.updatedAtEpochMs.toString(),
            ),
        )
    }

    /** Takes over every remote row that is newer than the local one. */
    suspend fun pullProgress() {
        val rows = http.call("GET", "progress", sessionRepository.requireAccessToken(), "__account_offline__")
            .getJSONArray("progress")
        // Local rows are read once before the loop, so saves made during the loop do not change
        // this map.
        val localByBookId = catalogRepository.getAllProgress().associateBy { it.bookId }
        for (i in 0 until rows.length()) {
            val json = rows.getJSONObject(i)
            val remote = AudiobookProgress(
                bookId = json.getString("bookId"),
                trackId = json.getString("trackId"),
                positionMs = json.getLong("positionMs"),
                updatedAtEpochMs = json.getLong("updatedAtEpochMs"),
            )
            val local = localByBookId[remote.bookId]
            // Equal timestamps keep the local row. For example, against a local 1000, a remote
            // 1000 is not taken but a remote 1001 is.
            if (local == null || remote.updatedAtEpochMs > local.updatedAtEpochMs) {
                catalogRepository.saveProgress(remote)
            }
        }
    }
}
