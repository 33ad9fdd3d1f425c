/*
 * Builds the audio player the playback service owns, and turns queue entries into media items that
 * point at local files. The book id and content type go into the metadata extras, while the track
 * id becomes the mediaId.
 */
package com.velrator.app.playback

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

/**
 * These are the keys for the metadata extras bundle. Code that reads the book id or content type
 * back must use these same strings.
 */
internal const val EXTRA_BOOK_ID = "com.velrator.app.playback.BOOK_ID"
internal const val EXTRA_CONTENT_TYPE = "com.velrator.app.playback.CONTENT_TYPE"

/** Builds the service's ExoPlayer and the media items the client queues. */
class PlaybackMediaFactory @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * The player requests and gives up audio focus itself, and it pauses when output becomes
     * noisy, such as when headphones are unplugged.
     */
    fun createPlayer(): ExoPlayer =
        ExoPlayer.Builder(context)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(),
                /* handleAudioFocus = */ true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build()

    // mediaId is the track id; the book id and content type ride in the metadata extras.
    fun createMediaItem(item: QueuePlayItem): MediaItem =
        MediaItem.Builder()
            .setMediaId(item.trackId)
            .setUri(Uri.fromFile(File(item.localPath)))
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(item.title)
                    .setArtist(item.artist)
                    .setAlbumTitle(item.albumTitle)
                    .setExtras(Bundle().apply {
                        putString(EXTRA_BOOK_ID, item.bookId)
                        // The content type is stored as the enum constant's name, so renaming a
                        // ContentType constant changes the string that items carry.
                        putString(EXTRA_CONTENT_TYPE, item.contentType.name)
                    })
                    .build()
            )
            .build()
}
