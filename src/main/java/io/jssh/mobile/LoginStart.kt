package io.jssh.mobile

/**
 * Details of a started device-code login to show to the user.
 */
public data class LoginStart (
    public var `verificationUrlComplete`: kotlin.String, 
    public var `verificationUrl`: kotlin.String, 
    public var `userCode`: kotlin.String, 
    public var `expiresInSecs`: kotlin.ULong
) {
    /**
     * The empty companion lets other files attach extension functions to LoginStart.
     */
    public companion object
}
