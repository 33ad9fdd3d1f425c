@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velrator.app.ui.library

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds appendPrefetchedQueueItem's three references and one Int across a suspension. The handler
 * uses label to find its resume point and result to get the awaited value.
 */
internal class AppendPrefetchedQueueItemContinuation(
    private val handler: LibraryMusicHandler,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var trackId: Any? = null
    var localTrack: Any? = null
    var spilledRef2: Any? = null
    var spilledInt0: Int = 0
    var label: Int = 0
    var result: Any? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Marks the continuation as resumed so the handler restores its spilled state.
        label = label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation passed explicitly.
        @Suppress("UNCHECKED_CAST")
        val resume = LibraryMusicHandler::appendPrefetchedQueueItem
            as (LibraryMusicHandler, Any?, Any?, Continuation<Any?>) -> Any?
        return resume(handler, null, null, this)
    }
}
