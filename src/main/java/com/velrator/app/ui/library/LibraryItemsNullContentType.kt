package com.velrator.app.ui.library

/** Content type used for Library lazy items when none is given. */
internal object LibraryItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
