/*
 * Mutable record of one NetStatus problem: device, kind, unsigned sinceSecs and message.
 */
package io.jssh.mobile

data class Problem (
    var `device`: kotlin.String, 
    var `kind`: kotlin.String, 
    var `sinceSecs`: kotlin.ULong, 
    var `message`: kotlin.String
) {
    companion object
}
