/*
 * Only refreshes session state; unlike onStoredSession, it does not call loadLibrary.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.StoredSession

internal fun LibraryViewModel.onRefreshedSession(refreshed: StoredSession) {
    refreshSessionState(refreshed)
}
