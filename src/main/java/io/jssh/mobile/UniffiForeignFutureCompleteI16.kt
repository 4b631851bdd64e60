/*
 * JNA callback signature taking Long callback data and a by-value I16 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteI16 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI16.UniffiByValue, )
}
