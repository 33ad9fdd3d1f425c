/*
 * The persisted session: the access token plus cached user profile fields.
 */
package com.velrator.app.domain.model

data class StoredSession(
    val accessToken: String,
    val userId: String,
    val email: String,
    val displayName: String,
    val avatarUrl: String?,
)
