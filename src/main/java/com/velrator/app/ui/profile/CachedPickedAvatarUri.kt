package com.velrator.app.ui.profile

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that caches the picked avatar and yields the cached URI.
 */
internal fun cachedPickedAvatarUri(context: Context, uri: Uri): suspend CoroutineScope.() -> Uri? =
    { cachePickedAvatarUri(context, uri) }
