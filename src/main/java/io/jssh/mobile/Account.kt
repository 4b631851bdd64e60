package io.jssh.mobile

/**
 * The signed-in account: the relay it belongs to, and what the relay says of it.
 */
data class Account (
    var `relay`: kotlin.String, 
    var `email`: kotlin.String?, 
    var `org`: kotlin.String?, 
    var `role`: kotlin.String?, 
    var `plan`: kotlin.String?
) {
    companion object
}
