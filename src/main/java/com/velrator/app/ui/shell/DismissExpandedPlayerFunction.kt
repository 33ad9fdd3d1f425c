/*
 * Turns dismissing the expanded player on the shell view model into a callback.
 */
package com.velrator.app.ui.shell

internal class DismissExpandedPlayerFunction(
    private val viewModel: AppShellViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissExpandedPlayer()
}
