/*
 * Gives every track, null included, the same null content type, so all list rows share one reuse
 * pool.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track

/**
 * Content type that returns null for every track, so all rows share one type.
 */
object BookDetailScreenItemsNullContentType : (Track?) -> Nothing? {

    override fun invoke(track: Track?): Nothing? {
        return null
    }
}
