/*
 * Mutable record returned by status(): up flag, unsigned counters, Problem list, optional
 * lastError and httpsBase.
 */
package io.jssh.mobile

data class NetStatus (
    var `up`: kotlin.Boolean, 
    var `sessions`: kotlin.UInt, 
    var `problems`: List<Problem>, 
    var `lastError`: kotlin.String?, 
    var `idleSecs`: kotlin.UInt, 
    var `httpsBase`: kotlin.String?
) {
    companion object
}
