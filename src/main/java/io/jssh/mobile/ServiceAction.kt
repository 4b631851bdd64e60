package io.jssh.mobile

/**
 * Mutable record of a label, an optional url and a copy string.
 */
data class ServiceAction (
    var `label`: kotlin.String, 
    var `url`: kotlin.String?, 
    var `copy`: kotlin.String
) {
    companion object
}
