/*
 * Hands the given avatar bytes to the profile view model's upload method, as a function value.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.profile.ProfileViewModel

internal class UploadAvatarFunction(
    private val viewModel: ProfileViewModel,
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) = viewModel.uploadAvatar(bytes)
}
