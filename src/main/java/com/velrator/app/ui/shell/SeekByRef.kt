/*
 * Exposes this detail view model's seekBy as a bound function value that takes a Long.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.player.BookDetailViewModel

internal fun BookDetailViewModel.seekByRef(): (Long) -> Unit = ::seekBy
