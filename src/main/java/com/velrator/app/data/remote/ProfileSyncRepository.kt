/*
 * Reads and writes the signed-in user's profile through the me endpoint. Both calls pass their
 * JSON to applyProfile, which builds the RemoteProfile and writes the same name, email and
 * resolved avatar URL into the stored session.
 */
package com.velrator.app.data.remote

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import org.json.JSONObject
import javax.inject.Inject

/** The profile (name, email, avatar URL) on the backend; changes are mirrored into the stored session. */
class ProfileSyncRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val sessionRepository: SessionRepository,
) {
    private val http = BackendHttp(context)

    suspend fun fetchProfile(): RemoteProfile =
        applyProfile(http.call("GET", "me", sessionRepository.requireAccessToken(), "__account_offline__"))

    suspend fun updateDisplayName(displayName: String): RemoteProfile =
        applyProfile(
            http.call(
                "POST", "me", sessionRepository.requireAccessToken(), "__profile_update_failed__",
                form = mapOf("displayName" to displayName),
            ),
        )

    private fun applyProfile(json: JSONObject): RemoteProfile {
        val profile = RemoteProfile(
            displayName = json.getString("displayName"),
            email = json.getString("email"),
            avatarUrl = http.resolve(json.nullableString("avatarUrl")),
        )
        // Only an existing session is updated. If it was cleared in the meantime, the profile is
        // returned and no session is created.
        sessionRepository.currentSession()?.let {
            sessionRepository.saveSession(
                it.copy(displayName = profile.displayName, email = profile.email, avatarUrl = profile.avatarUrl),
            )
        }
        return profile
    }
}
