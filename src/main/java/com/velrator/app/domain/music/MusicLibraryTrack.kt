/*
 * Pairs a track with its book so music lists carry both together.
 */
package com.velrator.app.domain.music

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track

data class MusicLibraryTrack(
    val book: Book,
    val track: Track,
)
