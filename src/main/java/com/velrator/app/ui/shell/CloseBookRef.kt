/*
 * Hands out the shell view model's closeBook as a bound function value with no arguments.
 */
package com.velrator.app.ui.shell

internal fun AppShellViewModel.closeBookRef(): () -> Unit = ::closeBook
