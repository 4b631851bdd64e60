/*
 * JNA callback signature taking Long callback data and a by-value RustBuffer result.
 */
package io.jssh.mobile

internal interface UniffiForeignFutureCompleteRustBuffer : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultRustBuffer.UniffiByValue, )
}
