package com.velrator.app.ui.profile

import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState

/**
 * The older account settings entry point, mapped onto AccountSettingsScreen. The parameters line up
 * with the screen's one for one (the header height in dp as a Float), except the last: the older
 * screen handed the picker request to its caller, while AccountSettingsScreen runs its own picker,
 * so onPickAvatar has nothing to serve.
 */
@Composable
internal fun accountSettingsScreenBody(
    padding: PaddingValues,
    hazeState: HazeState,
    fixedHeaderHeight: Float,
    displayName: String,
    email: String,
    accountAvatarUrl: String?,
    isAccountSaving: Boolean,
    isAvatarUploading: Boolean,
    isPasswordSaving: Boolean,
    avatarUploadError: String?,
    accountError: String?,
    accountRevision: Int,
    onBack: () -> Unit,
    onSaveProfile: (String) -> Unit,
    onChangePassword: (String, String) -> Unit,
    @Suppress("UNUSED_PARAMETER") onPickAvatar: (PickVisualMediaRequest) -> Unit,
) {
    AccountSettingsScreen(
        padding = padding,
        hazeState = hazeState,
        fixedHeaderHeight = fixedHeaderHeight.dp,
        displayName = displayName,
        email = email,
        accountAvatarUrl = accountAvatarUrl,
        isAccountSaving = isAccountSaving,
        isAvatarUploading = isAvatarUploading,
        isPasswordSaving = isPasswordSaving,
        avatarUploadError = avatarUploadError,
        accountError = accountError,
        accountRevision = accountRevision,
        onBack = onBack,
        onSaveProfile = onSaveProfile,
        onChangePassword = onChangePassword,
        onAvatarPicked = {},
    )
}
