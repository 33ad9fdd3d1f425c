/*
 * Maps a lazy-list index to the key computed for that item.
 */
package com.velrator.app.ui.library

internal class LibraryItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
