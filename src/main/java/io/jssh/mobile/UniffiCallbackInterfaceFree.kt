/*
 * JNA callback signature that receives a Long handle and returns nothing.
 */
package io.jssh.mobile

internal interface UniffiCallbackInterfaceFree : com.sun.jna.Callback {
    fun callback(`handle`: Long, )
}
