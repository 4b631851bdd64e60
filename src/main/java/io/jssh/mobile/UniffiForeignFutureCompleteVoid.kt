/*
 * JNA callback signature taking Long callback data and a by-value Void result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteVoid : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultVoid.UniffiByValue, )
}
