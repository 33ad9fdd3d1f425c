package com.velrator.app.playback

/** Download progress of the music list (bulk), single tracks and whole books. */
data class MusicDownloadState(
    val bulkDownloaded: Int = 0,
    val bulkTotal: Int = 0,
    val bulkActive: Boolean = false,
    val trackProgress: Map<String, Float> = emptyMap(),
    val bookProgress: Map<String, Float> = emptyMap(),
) {
    /** Non-null while the track is downloading. */
    fun progressForTrack(trackId: String): Float? = trackProgress[trackId]

    /** Non-null while the book is downloading. */
    operator fun get(bookId: String): Float? = bookProgress[bookId]
}
