package com.velrator.app.ui.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.velrator.app.R

/**
 * Lazy list item that renders the profile section. Its captured name state, profile flags, avatar
 * launcher and callbacks are only passed on to AccountSettingsProfileContent.
 */
internal class AccountSettingsProfileItem(
    private val name: MutableState<String>,
    private val email: String,
    private val profileError: String?,
    private val profileSaving: Boolean,
    private val avatarUploading: Boolean,
    private val onSaveProfile: (String) -> Unit,
    private val pickAvatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val avatarUrl: String?,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The item scope is never read.
        // The compiler wraps the content lambda in rememberComposableLambda.
        // rememberComposableLambda keeps one lambda instance under this key and updates it with
        // the block built here. The section then sees the latest captured values without getting a
        // new lambda identity on every recomposition.
        AccountFormSection(
            label = stringResource(R.string.settings_account_profile_section),
            content = {
                AccountSettingsProfileContent(
                    name,
                    email,
                    profileError,
                    profileSaving,
                    avatarUploading,
                    onSaveProfile,
                    pickAvatarLauncher,
                    avatarUrl,
                )()
            },
        )
    }
}
