/*
 * Turns an image picked through the system picker into something the crop screen can use.
 * cachePickedAvatarUri copies the picked content into one fixed file in the app's cache and
 * returns a file URI for it, and loadBitmap decodes any URI into a Bitmap. Both do their stream
 * work on the IO dispatcher and report failure as null rather than throwing.
 */
package com.velrator.app.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Reads picked avatar images: caches the picker's result as a file the app owns, and decodes it
 * for the crop screen.
 */
internal object AvatarImageLoader {

    suspend fun cachedUri(context: Context, uri: Uri): Uri? =
        coroutineScope(cachedPickedAvatarUri(context, uri))

    /** Null when the image cannot be read or decoded. */
    suspend fun loadBitmap(context: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        // Null either when the resolver cannot open the URI or when BitmapFactory cannot decode
        // the stream; `use` closes the stream in both cases.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }
}

/**
 * Copies the picked image into the cache dir, replacing the previous pick. Null when the picker's
 * URI cannot be opened.
 */
internal suspend fun cachePickedAvatarUri(context: Context, uri: Uri): Uri? = withContext(Dispatchers.IO) {
    // One fixed name, so each new pick overwrites the last and the cache never holds more than one
    // picked image.
    val file = File(context.cacheDir, "picked_avatar")
    // If the URI cannot be opened, the function returns before touching the file, so the previous
    // copy is left as it was.
    val input = context.contentResolver.openInputStream(uri) ?: return@withContext null
    // Both streams are closed by `use`, even when the copy throws.
    input.use { source -> file.outputStream().use { source.copyTo(it) } }
    // A file URI into the app's own cache, readable later without the picker's temporary grant.
    Uri.fromFile(file)
}
