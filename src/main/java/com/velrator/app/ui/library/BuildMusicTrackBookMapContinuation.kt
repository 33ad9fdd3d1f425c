@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velrator.app.ui.library

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Carries buildMusicTrackBookMap's state across a suspension in one saved reference, the resume
 * label, and the last resumed value.
 */
internal class BuildMusicTrackBookMapContinuation(
    private val handler: LibraryMusicHandler,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var tracks: Any? = null
    var label: Int = 0
    var result: Any? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stored before re-entry so the handler can read the awaited value or failure.
        this.result = result.value
        // Marks the continuation as resumed so the handler restores its spilled state.
        label = label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation passed explicitly.
        @Suppress("UNCHECKED_CAST")
        val resume = LibraryMusicHandler::buildMusicTrackBookMap
            as (LibraryMusicHandler, Any?, Continuation<Any?>) -> Any?
        return resume(handler, null, this)
    }
}
