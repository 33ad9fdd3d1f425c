package com.velrator.app.domain.model

/**
 * books holds the cycle's books in cycle order; bookOrder is their slugs in that order.
 */
data class Cycle(
    val id: String,
    val title: String,
    val books: List<Book>,
    val bookOrder: List<String>,
)
