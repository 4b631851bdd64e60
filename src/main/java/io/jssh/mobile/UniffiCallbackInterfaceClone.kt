/*
 * JNA callback signature that receives a Long handle and returns a Long.
 */
package io.jssh.mobile

internal interface UniffiCallbackInterfaceClone : com.sun.jna.Callback {
    fun callback(`handle`: Long, ): Long
}
