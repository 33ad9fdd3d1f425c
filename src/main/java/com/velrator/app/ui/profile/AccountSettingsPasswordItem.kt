/*
 * Wraps the password fields in a labeled account form section for use as a lazy list item. The
 * constructor captures the text and visibility state holders, the error and saving flags and the
 * submit callback. On each composition, invoke builds an AccountSettingsPasswordFields from them
 * and draws it as the section content.
 */
package com.velrator.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.velrator.app.R

/**
 * The MutableState holders come from the caller, so edits made in the fields are written to the
 * caller's holders.
 */
internal class AccountSettingsPasswordItem(
    private val newPassword: MutableState<String>,
    private val passwordVisible: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
    private val confirmVisible: MutableState<Boolean>,
    private val passwordError: String?,
    private val passwordSaving: Boolean,
    private val onChangePassword: (String, String) -> Unit,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The item scope is never read.
        // The compiler remembers the content lambda; it is refreshed with the current captures
        // each time instead of being recreated.
        AccountFormSection(
            label = stringResource(R.string.settings_account_password_section),
            content = {
                AccountSettingsPasswordFields(
                    newPassword,
                    passwordVisible,
                    confirmPassword,
                    confirmVisible,
                    passwordError,
                    passwordSaving,
                    onChangePassword,
                )()
            },
        )
    }
}
