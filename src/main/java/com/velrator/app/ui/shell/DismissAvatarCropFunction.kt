/*
 * Adapts the profile view model's avatar crop dismissal into a no-argument function value.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.profile.ProfileViewModel

internal class DismissAvatarCropFunction(
    private val viewModel: ProfileViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissAvatarCrop()
}
