/*
 * JNA callback signature taking Long callback data and a by-value F32 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteF32 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultF32.UniffiByValue, )
}
