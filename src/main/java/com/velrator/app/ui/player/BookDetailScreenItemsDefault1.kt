package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track

/**
 * Content type that returns null for every track, so all rows share one type.
 */
object BookDetailScreenItemsDefault1 : Function1<Track?, Void?> {

    override fun invoke(it: Track?): Void? {
        return null
    }
}
