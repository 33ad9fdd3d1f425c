/*
 * Holds the last list passed to set in a StateFlow. It starts empty, and each set replaces the
 * whole list.
 */
package com.velrator.app.playback

import com.velrator.app.domain.music.MusicLibraryTrack
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The music tracks the current music queue was built from. */
class MusicPlaybackQueue @Inject constructor() {
    private val _tracks = MutableStateFlow<List<MusicLibraryTrack>>(emptyList())
    val tracks: StateFlow<List<MusicLibraryTrack>> = _tracks.asStateFlow()

    fun set(tracks: List<MusicLibraryTrack>) {
        _tracks.value = tracks
    }
}
