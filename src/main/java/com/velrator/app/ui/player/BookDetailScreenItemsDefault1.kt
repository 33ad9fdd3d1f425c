package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track

/**
 * Content type that returns null for every track, so all rows share one type.
 */
object BookDetailScreenItemsDefault1 : Function1<Track?, Nothing?> {

    override fun invoke(it: Track?): Nothing? {
        return null
    }
}
