/*
 * JNA callback signature taking Long callback data and a by-value U16 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteU16 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultU16.UniffiByValue, )
}
