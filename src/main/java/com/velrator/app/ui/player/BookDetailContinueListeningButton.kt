package com.velrator.app.ui.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velrator.app.domain.progress.BookContinueState
import com.velrator.app.ui.components.ContinueResumeMeta
import com.velrator.app.ui.components.ContinueResumeVariant

/**
 * Full-width lazy-list item whose button runs onContinueListening and shows ContinueResumeMeta for
 * state.
 */
internal class BookDetailContinueListeningButton(private val onContinueListening: () -> Unit, private val state: BookContinueState) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // If nothing changed, Compose reuses the whole button subtree without recomposing.
        // Every parameter between modifier and content keeps its default.
        Button(onContinueListening, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            // The button content is its own scope, so it can be skipped even when the outer
            // button recomposes.
            // Renders the button-style variant of the resume details, so the label
            // follows state.
            ContinueResumeMeta(state, ContinueResumeVariant.Button)
        }
    }
}
