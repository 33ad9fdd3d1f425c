/*
 * Renders a cycle playback error as small, error-coloured text inside a lazy list item, looking up
 * the message from the stored string resource id.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velrator.app.ui.theme.VelratorError

internal class CyclePlaybackErrorItem(
    private val cyclePlaybackErrorRes: Int?,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The resource id must be non-null by the time this composes, because the !! assertion
        // throws on null.
        Text(
            text = stringResource(cyclePlaybackErrorRes!!),
            color = VelratorError,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
