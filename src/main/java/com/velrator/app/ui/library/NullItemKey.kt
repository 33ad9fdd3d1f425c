/*
 * A single shared function that ignores its argument and always returns null.
 */
package com.velrator.app.ui.library

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
