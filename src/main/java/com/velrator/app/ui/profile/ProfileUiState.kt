package com.velrator.app.ui.profile

import android.net.Uri

/**
 * Everything the profile, account settings, storage settings and avatar crop screens show.
 * Errors are the codes resolveAccountError / resolveAvatarUploadError map.
 */
data class ProfileUiState(
    val displayName: String = "",
    val email: String = "",
    val avatarUrl: String? = null,
    val isAccountSaving: Boolean = false,
    val isPasswordSaving: Boolean = false,
    val accountError: String? = null,
    // Bumped after a successful password change, which clears the password fields.
    val accountRevision: Int = 0,
    val avatarCropUri: Uri? = null,
    val avatarUploading: Boolean = false,
    val avatarUploadError: String? = null,
    val storageUsedBytes: Long = 0L,
    val storageTotalBytes: Long? = null,
    val showDeleteAllConfirm: Boolean = false,
)
