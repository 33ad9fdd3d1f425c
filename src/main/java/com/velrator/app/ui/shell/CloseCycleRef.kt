package com.velrator.app.ui.shell

/**
 * Private top-level, so this name is visible only inside this file.
 */
private fun AppShellViewModel.closeCycleRef(): () -> Unit = ::closeCycle
