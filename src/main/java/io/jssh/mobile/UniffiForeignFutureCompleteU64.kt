/*
 * JNA callback signature taking Long callback data and a by-value U64 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteU64 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultU64.UniffiByValue, )
}
