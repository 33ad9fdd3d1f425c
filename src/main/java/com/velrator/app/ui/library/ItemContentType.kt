/*
 * Adapts a per-track content-type function to an index-based lookup over the given list, so an
 * index outside the list throws.
 */
package com.velrator.app.ui.library

class ItemContentType(
    private val contentType: (MusicListTrack) -> Any?,
    private val items: List<MusicListTrack>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
