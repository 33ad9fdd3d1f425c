/*
 * Unwraps a stored resume result, rethrowing a Result.Failure's exception and returning any other
 * value unchanged; the suppression permits naming that internal class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velrator.app.ui.library

/**
 * The value a *Continuation frame stored when it was resumed (its `result` field holds
 * `Result.value`); a failure is thrown here, as the resumed suspend function would.
 */
internal fun resumedValue(result: Any?): Any? {
    if (result is Result.Failure) throw result.exception
    return result
}
