/*
 * JNA callback signature taking Long callback data and a by-value F64 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteF64 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultF64.UniffiByValue, )
}
