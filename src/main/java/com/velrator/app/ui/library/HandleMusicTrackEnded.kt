/*
 * On a track ending, passes currentIndex unchanged to playNextAvailableFrom.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryMusicHandler.handleMusicTrackEnded(currentIndex: Int) {
    playNextAvailableFrom(currentIndex)
}
