/*
 * JNA callback signature taking Long callback data and a by-value I32 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteI32 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI32.UniffiByValue, )
}
