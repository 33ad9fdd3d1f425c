/*
 * Stores track audio in app-private files and fetches it through BackendHttp.open, streaming the
 * body instead of parsing JSON. downloadTrack works out the target path, checks the status and
 * free space, copies the stream into a .part file while reporting progress, then renames the file
 * into place. deleteLocalTrack removes the same path that trackFile computes.
 */
package com.velrator.app.data.remote

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import javax.inject.Inject

/** Track audio files under filesDir/downloads/<bookId>/<trackId>.wav. */
class DownloadRepository @Inject constructor(@ApplicationContext context: Context) {
    private val http = BackendHttp(context)
    private val downloadsDir = File(context.filesDir, "downloads")

    /**
     * Downloads a track's audio, reporting the fraction received (from Content-Length). The bytes go
     * to a temporary file that is renamed when complete, so a cancelled download leaves no track file.
     */
    suspend fun downloadTrack(
        accessToken: String,
        bookId: String,
        trackId: String,
        onProgress: (Float) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        val target = trackFile(bookId, trackId)
        // The partial file sits next to the target, so renameTo stays within one directory.
        val partial = File(target.parentFile, "${target.name}.part")
        try {
            offlineOnIoFailure {
                val connection = http.open("GET", "audio/$bookId/$trackId", accessToken)
                try {
                    val status = connection.responseCode
                    if (status !in 200..299) throw http.failure(connection, status, "__download_failed__")
                    // This is -1 when the server sends no Content-Length. The space check then
                    // never fires, and only the final onProgress(1f) is reported.
                    val total = connection.contentLengthLong
                    // Creates downloads/<bookId> before the partial file is opened in it.
                    target.parentFile?.mkdirs()
                    if (total > downloadsDir.usableSpace) throw RemoteException("__no_space__")
                    connection.inputStream.use { input ->
                        partial.outputStream().use { output ->
                            val buffer = ByteArray(16 * 1024)
                            var received = 0L
                            while (true) {
                                // Checks for cancellation between 16 KB reads. A cancellation
                                // throws out through both finally blocks, which disconnect and
                                // delete the partial file.
                                ensureActive()
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                received += read
                                // For example, 4 MB received of 16 MB reports 0.25. The value is
                                // capped at 1 if more bytes arrive than were announced.
                                if (total > 0) onProgress((received.toFloat() / total).coerceAtMost(1f))
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            }
            // renameTo reports failure by returning false rather than throwing, so that case is
            // turned into a download error here.
            if (!partial.renameTo(target)) throw RemoteException("__download_failed__")
            onProgress(1f)
            target
        } finally {
            // After a successful rename no .part file is left, so this removes only what a failed
            // or cancelled run left behind.
            partial.delete()
        }
    }

    suspend fun deleteLocalTrack(bookId: String, trackId: String) {
        withContext(Dispatchers.IO) { trackFile(bookId, trackId).delete() }
    }

    private fun trackFile(bookId: String, trackId: String): File =
        File(File(downloadsDir, bookId), "$trackId.wav")
}
