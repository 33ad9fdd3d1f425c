/*
 * A catalog book as parsed from the backend, identified by id and matched to cycles by slug.
 */
package com.velrator.app.domain.model

data class Book(
    val id: String,
    val slug: String,
    val title: String,
    val author: String?,
    val contentType: ContentType,
    val coverSeed: Int = 0,
)

/**
 * A blank author counts as no author.
 */
fun resolvedAuthor(book: Book): String? = book.author?.takeIf { it.isNotBlank() }
