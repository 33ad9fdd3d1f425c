/*
 * Exposes this detail view model's playTrack as a bound function value that takes a track.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Track
import com.velrator.app.ui.player.BookDetailViewModel

internal fun BookDetailViewModel.playTrackRef(): (Track) -> Unit = ::playTrack
