package com.velrator.app.ui.profile

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Caches a user-picked avatar image and reports the cached URI instead of the
 * picker result.
 *
 * The caching runs on [Dispatchers.IO] so the read stays off the main thread.
 * Falls back to the picker `uri` when no cached URI is produced.
 */
internal suspend fun handlePickedAvatar(
    onAvatarPicked: (Uri) -> Unit,
    uri: Uri,
    context: Context,
) {
    // onAvatarPicked runs back on the caller's dispatcher once withContext returns, not on IO.
    val cached = withContext(Dispatchers.IO) { AvatarImageLoader.cachedUri(context, uri) }
    onAvatarPicked(cached ?: uri)
}
