/*
 * JNA callback signature taking Long callback data and a by-value I8 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteI8 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI8.UniffiByValue, )
}
