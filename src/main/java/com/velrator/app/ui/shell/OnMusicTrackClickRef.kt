/*
 * Binds onMusicTrackClick to this library view model as a function value that takes a list track.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.library.LibraryViewModel
import com.velrator.app.ui.library.MusicListTrack

internal fun LibraryViewModel.onMusicTrackClickRef(): (MusicListTrack) -> Unit = ::onMusicTrackClick
