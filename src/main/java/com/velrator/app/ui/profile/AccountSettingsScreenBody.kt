/*
 * Adapts the older account settings call to AccountSettingsScreen by renaming and converting its
 * arguments, adding no state or behaviour of its own.
 */
package com.velrator.app.ui.profile

import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState

/**
 * The older account settings entry point, mapped onto AccountSettingsScreen. Its parameters keep the
 * older screen's order: the header height in dp as a Float, the password-saving flag as enabled, and
 * a profile and a password error, shown as the screen's one account error. It had a selected tab in
 * place of a revision and handed the picker request to its caller, while AccountSettingsScreen runs
 * its own picker, so selectedTab and onPickAvatar have nothing to serve.
 */
@Composable
internal fun accountSettingsScreenBody(
    padding: PaddingValues,
    hazeState: HazeState,
    fixedHeaderHeight: Float,
    displayName: String,
    email: String,
    profileError: String?,
    profileSaving: Boolean,
    avatarUploading: Boolean,
    enabled: Boolean,
    passwordError: String?,
    avatarUrl: String?,
    @Suppress("UNUSED_PARAMETER") selectedTab: Int,
    onBack: () -> Unit,
    onSaveProfile: (String) -> Unit,
    onChangePassword: (String, String) -> Unit,
    @Suppress("UNUSED_PARAMETER") onPickAvatar: (PickVisualMediaRequest) -> Unit,
) {
    // The Float header height becomes Dp unchanged, e.g. 64f becomes 64.dp. When both errors are
    // set the password error wins, e.g. profileError "a" and passwordError "b" shows "b". There is
    // never an upload error, the revision stays 0, and picked avatars are ignored.
    AccountSettingsScreen(
        padding = padding,
        hazeState = hazeState,
        fixedHeaderHeight = fixedHeaderHeight.dp,
        displayName = displayName,
        email = email,
        accountAvatarUrl = avatarUrl,
        isAccountSaving = profileSaving,
        isAvatarUploading = avatarUploading,
        isPasswordSaving = enabled,
        avatarUploadError = null,
        accountError = passwordError ?: profileError,
        accountRevision = 0,
        onBack = onBack,
        onSaveProfile = onSaveProfile,
        onChangePassword = onChangePassword,
        onAvatarPicked = {},
    )
}
