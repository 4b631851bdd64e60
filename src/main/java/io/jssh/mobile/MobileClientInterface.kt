/*
 * Declares the client surface: account and login calls, device and service listings, update
 * download, log access, and starting, stopping and querying a network attached to a tun file
 * descriptor. Every method is declared to throw MobileException, and the empty companion object
 * leaves room for extensions.
 */
package io.jssh.mobile

interface MobileClientInterface {
    
    @Throws(MobileException::class)
    fun `account`(): Account?
    
    @Throws(MobileException::class)
    fun `deviceDomain`(): String
    
    @Throws(MobileException::class)
    fun `devices`(): List<DeviceRow>
    
    @Throws(MobileException::class)
    fun `downloadUpdate`(`dest`: String): String
    
    @Throws(MobileException::class)
    fun `latestVersion`(): String?
    
    @Throws(MobileException::class)
    fun `logPath`(): String
    
    /**
     * Unsigned count, so callers cannot pass a negative number of lines.
     */
    @Throws(MobileException::class)
    fun `logTail`(`lines`: kotlin.UInt): String
    
    @Throws(MobileException::class)
    fun `loginStart`(`relay`: String?): LoginStart
    
    @Throws(MobileException::class)
    fun `loginWait`(): Account
    
    @Throws(MobileException::class)
    fun `logout`(): SignOut
    
    /**
     * The descriptor is a plain Int; NetOptions carries the domain, range, ipv6 flag and upstream
     * DNS servers.
     */
    @Throws(MobileException::class)
    fun `netStart`(`tunFd`: Int, `opts`: NetOptions)
    
    @Throws(MobileException::class)
    fun `netStop`()
    
    @Throws(MobileException::class)
    fun `networkChanged`(`upstreamDns`: List<String>, `resetSessions`: Boolean): kotlin.UInt
    
    @Throws(MobileException::class)
    fun `probe`(`device`: String, `port`: kotlin.UShort): String
    
    @Throws(MobileException::class)
    fun `refreshAccount`(): Account
    
    @Throws(MobileException::class)
    fun `services`(`deviceId`: String): List<ServiceRow>
    
    @Throws(MobileException::class)
    fun `status`(): NetStatus
    
    @Throws(MobileException::class)
    fun `version`(): String
    
    companion object
    
}
