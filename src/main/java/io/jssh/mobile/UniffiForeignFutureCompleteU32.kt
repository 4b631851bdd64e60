/*
 * JNA callback signature taking Long callback data and a by-value U32 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteU32 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultU32.UniffiByValue, )
}
