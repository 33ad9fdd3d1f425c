/*
 * Keeps the session in SharedPreferences and mirrors it in a StateFlow seeded from disk at
 * construction, so observers and currentSession see the last saved or cleared value. saveSession
 * and clearSession update both places. refreshSession checks the token with the backend and stores
 * the returned profile fields through saveSession.
 */
package com.velrator.app.data.remote

import android.content.Context
import com.velrator.app.domain.model.StoredSession
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import javax.inject.Inject

/** The signed-in user and access token, kept in the "session" SharedPreferences. */
class SessionRepository @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val http = BackendHttp(context)
    /**
     * readSession runs in this initializer, so prefs has to be declared above it.
     */
    private val _session = MutableStateFlow(readSession())
    val session: StateFlow<StoredSession?> = _session.asStateFlow()

    fun currentSession(): StoredSession? = _session.value

    fun saveSession(session: StoredSession) {
        // apply writes asynchronously, so the in-memory value set below is what readers see right
        // away.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, session.accessToken)
            .putString(KEY_USER_ID, session.userId)
            .putString(KEY_EMAIL, session.email)
            .putString(KEY_DISPLAY_NAME, session.displayName)
            .putString(KEY_AVATAR_URL, session.avatarUrl)
            .apply()
        _session.value = session
    }

    fun clearSession() {
        prefs.edit().clear().apply()
        _session.value = null
    }

    /** Checks the stored token with the backend and takes over the current name and avatar. */
    suspend fun refreshSession(): StoredSession {
        val stored = currentSession() ?: throw RemoteException("__not_signed_in__")
        val profile = try {
            http.call("GET", "me", stored.accessToken, "__account_offline__")
        } catch (e: RemoteException) {
            // Only the not-signed-in code drops the stored session. Offline and other failures
            // keep it.
            if (e.code == "__not_signed_in__") clearSession()
            throw e
        }
        // Token and user id are kept. Only email, name and avatar come from the answer.
        val refreshed = stored.copy(
            email = profile.getString("email"),
            displayName = profile.getString("displayName"),
            avatarUrl = http.resolve(profile.nullableString("avatarUrl")),
        )
        saveSession(refreshed)
        return refreshed
    }

    private fun readSession(): StoredSession? {
        // Without a token there is no session, whatever other keys remain. Missing text fields
        // read as empty strings, and the avatar as null.
        val accessToken = prefs.getString(KEY_ACCESS_TOKEN, null) ?: return null
        return StoredSession(
            accessToken = accessToken,
            userId = prefs.getString(KEY_USER_ID, null).orEmpty(),
            email = prefs.getString(KEY_EMAIL, null).orEmpty(),
            displayName = prefs.getString(KEY_DISPLAY_NAME, null).orEmpty(),
            avatarUrl = prefs.getString(KEY_AVATAR_URL, null),
        )
    }

    private companion object {
        const val KEY_ACCESS_TOKEN = "accessToken"
        const val KEY_USER_ID = "userId"
        const val KEY_EMAIL = "email"
        const val KEY_DISPLAY_NAME = "displayName"
        const val KEY_AVATAR_URL = "avatarUrl"
    }
}
