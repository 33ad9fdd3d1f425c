/*
 * Renders a music playback error as small, error-coloured text with 4 dp of top padding inside a
 * lazy list item, taking the message from the stored string resource id.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velrator.app.ui.theme.VelratorError

internal class MusicPlaybackErrorItem(
    private val musicPlaybackErrorRes: Int?,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The resource id must be non-null by the time this composes, because the !! assertion
        // throws on null.
        Text(
            text = stringResource(musicPlaybackErrorRes!!),
            modifier = Modifier.padding(top = 4.dp),
            color = VelratorError,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
