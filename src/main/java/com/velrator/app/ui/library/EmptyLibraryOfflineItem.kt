/*
 * Shows the EmptyLibrary placeholder as a lazy list item and turns its offlineBanner flag on when
 * the stored flag is set or the network is offline.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velrator.app.ui.components.EmptyLibrary

internal class EmptyLibraryOfflineItem(
    private val offlineBanner: Boolean,
    private val isNetworkOnline: Boolean,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // For example, offlineBanner false with isNetworkOnline false still passes true.
        EmptyLibrary(offlineBanner || !isNetworkOnline)
    }
}
