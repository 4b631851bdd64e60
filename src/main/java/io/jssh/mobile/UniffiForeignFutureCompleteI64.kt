/*
 * JNA callback signature taking Long callback data and a by-value I64 result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteI64 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI64.UniffiByValue, )
}
