package com.velrator.app.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velrator.app.domain.progress.BookContinueState
import com.velrator.app.ui.components.ContinueResumeMeta
import com.velrator.app.ui.components.ContinueResumeVariant

/**
 * Full-width lazy-list item whose button runs onContinueListening and shows ContinueResumeMeta for
 * state.
 */
internal class BookDetailContinueListeningButton(private val onContinueListening: () -> Unit, private val state: BookContinueState) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // If nothing changed and skipping is allowed, the whole button subtree is reused without
        // recomposing.
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1558016236, changed, -1, "com.velrator.app.ui.player.BookDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookDetailScreen.kt:168)")
            }
            // Default mask 508 leaves every parameter between modifier and content at its default.
            Button(onContinueListening, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), false, null, null, null, null, null, null, rememberComposableLambda(989283068, true, object : Function3<RowScope, Composer, Int, Unit> {
                override fun invoke(rowScope: RowScope, buttonComposer: Composer, buttonChanged: Int) {
                    // The button content has its own skip check, so it can be skipped even when
                    // the outer button recomposes.
                    if (buttonChanged and 17 == 16 && buttonComposer.skipping) {
                        buttonComposer.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(989283068, buttonChanged, -1, "com.velrator.app.ui.player.BookDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookDetailScreen.kt:174)")
                        }
                        // Renders the button-style variant of the resume details, so the label
                        // follows state.
                        ContinueResumeMeta(state, ContinueResumeVariant.Button, null, buttonComposer, 48, 4)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            }, composer, 54) as Function3<RowScope, Composer, Int, Unit>, composer, 805306416, 508)
            // Closes the trace started above. It is reached only on the non-skipped path.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
