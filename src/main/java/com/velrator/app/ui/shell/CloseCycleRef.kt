package com.velrator.app.ui.shell

/**
 * Internal top-level, so AppShell.kt can hand it to the cycle screen as its back action.
 */
internal fun AppShellViewModel.closeCycleRef(): () -> Unit = ::closeCycle
