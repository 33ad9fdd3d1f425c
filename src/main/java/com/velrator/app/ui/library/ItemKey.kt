/*
 * Adapts a per-track key function to an index-based key lookup over the given list.
 */
package com.velrator.app.ui.library

class ItemKey(
    private val key: (MusicListTrack) -> Any,
    private val items: List<MusicListTrack>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
