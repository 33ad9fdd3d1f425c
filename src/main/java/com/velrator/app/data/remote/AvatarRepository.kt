/*
 * Sends JPEG bytes with the stored access token and copies the returned avatar URL into the stored
 * session, so other readers of the session see the new picture.
 */
package com.velrator.app.data.remote

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Uploads the cropped avatar; the backend then serves it at the URL it reports. */
class AvatarRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val sessionRepository: SessionRepository,
) {
    private val http = BackendHttp(context)

    /** Returns the new avatar URL, which the stored session takes over as well. */
    suspend fun uploadAvatar(jpegBytes: ByteArray): String {
        val profile = http.call(
            "POST", "me/avatar", sessionRepository.requireAccessToken(), "__avatar_upload_failed__",
            bytes = jpegBytes, contentType = "image/jpeg",
        )
        // When resolve yields no URL, the upload counts as failed and carries the same code as a
        // refused request.
        val avatarUrl = http.resolve(profile.nullableString("avatarUrl"))
            ?: throw RemoteException("__avatar_upload_failed__")
        // Without a stored session nothing is saved, but the URL is still returned.
        sessionRepository.currentSession()?.let { sessionRepository.saveSession(it.copy(avatarUrl = avatarUrl)) }
        return avatarUrl
    }
}
