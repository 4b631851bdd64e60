/*
 * Mutable record listed by services(deviceId): name, kind and unsigned port.
 */
package io.jssh.mobile

data class ServiceRow (
    var `name`: kotlin.String, 
    var `kind`: kotlin.String, 
    var `port`: kotlin.UShort
) {
    companion object
}
