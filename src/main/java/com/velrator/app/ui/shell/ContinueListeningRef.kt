/*
 * Exposes this detail view model's continueListening as a bound function value with no arguments.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.player.BookDetailViewModel

internal fun BookDetailViewModel.continueListeningRef(): () -> Unit = ::continueListening
