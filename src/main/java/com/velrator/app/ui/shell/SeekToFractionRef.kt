/*
 * Exposes this detail view model's seekToFraction as a bound function value that takes a Float.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.player.BookDetailViewModel

internal fun BookDetailViewModel.seekToFractionRef(): (Float) -> Unit = ::seekToFraction
