package com.velrator.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.velrator.app.R

/**
 * Lazy list item for the password section. The field states, error, saving flag and submit
 * callback are forwarded to AccountSettingsPasswordFields.
 */
internal class AccountSettingsPasswordItem(
    private val newPassword: MutableState<String>,
    private val passwordVisible: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
    private val confirmVisible: MutableState<Boolean>,
    private val passwordError: String?,
    private val passwordSaving: Boolean,
    private val onChangePassword: (String, String) -> Unit,
) :
    Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // The item scope p1 is never read. The item is skipped only when the flags show no change
        // and the composer permits skipping.
        if ((p3 and 0x11) == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1103756749,
                p3,
                -1,
                "com.velrator.app.ui.profile.AccountSettingsScreen.<anonymous>.<anonymous>.<anonymous> (AccountSettingsScreen.kt:199)",
            )
        }
        // The content lambda is remembered under the same key that AccountSettingsPasswordFields
        // uses for its trace. It is refreshed with the current captures each time instead of being
        // recreated.
        AccountFormSection(
            title = stringResource(R.string.settings_account_password_section, p2, 0),
            content = rememberComposableLambda(
                -1158344337,
                true,
                AccountSettingsPasswordFields(
                    newPassword,
                    passwordVisible,
                    confirmPassword,
                    confirmVisible,
                    passwordError,
                    passwordSaving,
                    onChangePassword,
                ),
                p2,
                0x36,
            ),
            composer = p2,
            changed = 0x30,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
