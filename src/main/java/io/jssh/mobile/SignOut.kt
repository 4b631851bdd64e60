/*
 * Data class pairing a mutable revoked flag with a nullable error message.
 */
package io.jssh.mobile

data class SignOut (
    var `revoked`: kotlin.Boolean, 
    var `error`: kotlin.String?
) {
    
    companion object
}
