/*
 * Turns a per-track content-type function into an index-based one by passing items[index] to it.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track

class BookDetailScreenItemsContentType(private val contentType: (Track) -> Any?, private val items: List<Track>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
