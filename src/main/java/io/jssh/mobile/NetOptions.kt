/*
 * Mutable settings record passed to netStart: domain, range, ipv6 flag and DNS servers.
 */
package io.jssh.mobile

data class NetOptions (
    var `domain`: kotlin.String, 
    var `range`: kotlin.String, 
    var `ipv6`: kotlin.Boolean, 
    var `upstreamDns`: List<kotlin.String>
) {
    companion object
}
