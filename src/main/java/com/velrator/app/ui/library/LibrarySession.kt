/*
 * Plain mutable fields, shared by reference between the view model and both handlers, that track
 * the current cycle and music position.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.music.MusicLibraryTrack

/** Playback bookkeeping shared by the view model and both handlers; not shown on screen. */
internal class LibrarySession {
    var activeCycle: Cycle? = null
    var activeAudiobookBookId: String? = null
    var lastSavedAudiobookKey: Any? = null
    var musicCandidates: List<MusicLibraryTrack> = emptyList()
    var musicLibraryTracks: List<MusicLibraryTrack> = emptyList()
    var musicStartedInSession: Boolean = false
    /**
     * Starts at -1, before any music position has been set.
     */
    var musicCurrentIndex: Int = -1
}
