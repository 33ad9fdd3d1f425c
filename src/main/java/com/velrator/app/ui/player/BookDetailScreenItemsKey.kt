/*
 * Maps an index to the key of items[index]; an index outside items throws.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track

class BookDetailScreenItemsKey(private val key: (Track) -> Any, private val items: List<Track>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
