/*
 * Shows the EmptyLibrary placeholder as a lazy list item, handing it the stored offlineBanner flag
 * unchanged.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velrator.app.ui.components.EmptyLibrary

internal class EmptyLibraryItem(
    private val offlineBanner: Boolean,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        EmptyLibrary(offlineBanner)
    }
}
