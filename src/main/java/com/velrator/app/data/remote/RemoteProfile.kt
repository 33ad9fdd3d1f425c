package com.velrator.app.data.remote

/** The signed-in user's profile as the backend reports it. */
data class RemoteProfile(val displayName: String, val email: String, val avatarUrl: String?)
