/*
 * JNA callback signature taking Long callback data and a by-value U8 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteU8 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultU8.UniffiByValue, )
}
