/*
 * Calls the backend through its own BackendHttp for sign-in and password change. The signed-in
 * session is kept in SessionRepository, where other repositories read the access token.
 */
package com.velrator.app.data.remote

import android.content.Context
import com.velrator.app.domain.model.StoredSession
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Sign-in and password change against the backend. */
class AuthRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val sessionRepository: SessionRepository,
) {
    private val http = BackendHttp(context)

    /** Signs in, stores the session and returns it; a refused sign-in throws `__invalid_credentials__`. */
    suspend fun login(email: String, password: String): StoredSession {
        // The email is trimmed and the password sent unchanged; no token is passed because none
        // exists before sign-in.
        val answer = http.call(
            "POST", "auth/login", null, "__invalid_credentials__",
            form = mapOf("email" to email.trim(), "password" to password),
        )
        // getJSONObject and getString throw JSONException when the answer lacks user, accessToken
        // or one of the user fields.
        val user = answer.getJSONObject("user")
        val session = StoredSession(
            accessToken = answer.getString("accessToken"),
            userId = user.getString("id"),
            email = user.getString("email"),
            displayName = user.getString("displayName"),
            avatarUrl = http.resolve(user.nullableString("avatarUrl")),
        )
        // Stored before returning, so requests made right after sign-in find the token.
        sessionRepository.saveSession(session)
        return session
    }

    suspend fun changePassword(newPassword: String) {
        // Sends the stored token; the answer is not read.
        http.call(
            "POST", "me/password", sessionRepository.requireAccessToken(), "__password_change_failed__",
            form = mapOf("newPassword" to newPassword),
        )
    }
}
