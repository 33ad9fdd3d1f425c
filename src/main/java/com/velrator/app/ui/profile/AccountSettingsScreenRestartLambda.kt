package com.velrator.app.ui.profile

import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import dev.chrisbanes.haze.HazeState

/**
 * Re-runs the account settings screen body with the captured arguments.
 */
internal class AccountSettingsScreenRestartLambda(
    private val paddingValues: PaddingValues,
    private val hazeState: HazeState,
    private val fraction: Float,
    private val name: String,
    private val email: String,
    private val profileError: String?,
    private val profileSaving: Boolean,
    private val avatarUploading: Boolean,
    private val enabled: Boolean,
    private val passwordError: String?,
    private val avatarUrl: String?,
    private val selectedTab: Int,
    private val onClick: () -> Unit,
    private val onSaveProfile: (String) -> Unit,
    private val onChangePassword: (String, String) -> Unit,
    private val onPickAvatar: (PickVisualMediaRequest) -> Unit,
    private val changed: Int,
    private val changed1: Int,
) {

    /**
     * Recomposes the older screen body from the captured values. Every
     * captured argument goes back into accountSettingsScreenBody unchanged, so the body recomposes
     * with the values of its last composition. changed and changed1 held the compiler's change flags
     * and are not forwarded.
     */
    @Composable
    operator fun invoke() {
        accountSettingsScreenBody(
            paddingValues,
            hazeState,
            fraction,
            name,
            email,
            profileError,
            profileSaving,
            avatarUploading,
            enabled,
            passwordError,
            avatarUrl,
            selectedTab,
            onClick,
            onSaveProfile,
            onChangePassword,
            onPickAvatar,
        )
    }
}
