/*
 * Produces a book's author label from resolvedAuthor, falling back to a localized placeholder
 * string when that returns null.
 */
package com.velrator.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velrator.app.R
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.resolvedAuthor

@Composable
fun bookAuthorLabel(book: Book): String = resolvedAuthor(book) ?: stringResource(R.string.author_placeholder)
