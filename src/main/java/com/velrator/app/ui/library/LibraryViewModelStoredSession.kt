/*
 * Applies the stored session to state first, then loads the library with it.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.StoredSession

internal suspend fun LibraryViewModel.onStoredSession(session: StoredSession) {
    refreshSessionState(session)
    loadLibrary(session)
}
