@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velrator.app.ui.library

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Carries buildMusicTrackList's state across a suspension in one reference, one Boolean, the
 * resume label, and the resumed value.
 */
internal class BuildMusicTrackListContinuation(
    private val handler: LibraryMusicHandler,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var spilledRef0: Any? = null
    var localWhenOffline: Boolean = false
    var label: Int = 0
    var result: Any? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Marks the continuation as resumed so the handler restores its spilled state.
        label = label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation passed explicitly.
        @Suppress("UNCHECKED_CAST")
        val resume = LibraryMusicHandler::buildMusicTrackList
            as (LibraryMusicHandler, Boolean, Continuation<Any?>) -> Any?
        return resume(handler, false, this)
    }
}
