/*
 * Passes the current index unchanged to playNextAvailableFrom.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryMusicHandler.playNextAvailableFromIndex(currentIndex: Int) {
    playNextAvailableFrom(currentIndex)
}
