/*
 * Wraps deleteLocalDownloads as a bound function value, which is visible only inside this file.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.player.BookDetailViewModel

private fun BookDetailViewModel.deleteLocalDownloadsRef(): () -> Unit = ::deleteLocalDownloads
