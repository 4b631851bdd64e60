/*
 * Wraps one native client object, reached through a Long handle, as a Kotlin class implementing
 * MobileClientInterface. Every method runs through callWithHandle, which bumps a call counter and
 * passes a freshly cloned handle to a UniffiLib function along with a UniffiRustCallStatus. The
 * method then checks that status and lifts the returned value with an FfiConverter, after lowering
 * its arguments to the native form before the call. The counter starts at 1 for the owner; destroy
 * removes that 1 once, and whichever decrement reaches zero runs the cleanable, which frees the
 * native object.
 */
package io.jssh.mobile

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class MobileClient :
    Disposable,
    AutoCloseable,
    MobileClientInterface
{

    // Zero only for instances made with NoHandle; uniffiCloneHandle and UniffiCleanAction both
    // treat zero as having no native object.
    protected val handle: Long
    // Null for NoHandle instances, so the ?.clean() calls in destroy and callWithHandle do nothing
    // for them.
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1, the owner's reference, and each in-flight call adds 1, so zero means destroyed
    // and freed; once it reaches zero callWithHandle refuses every further call.
    private val callCounter: AtomicLong = AtomicLong(1)

    // Creates the native client for dataDir and hands its handle to the internal constructor,
    // which registers it with the cleaner.
    constructor(dataDir: kotlin.String) :
        this(
    UniffiWithHandle,
    kotlin.run {
    val _status = UniffiRustCallStatus()
    // dataDir is lowered to the native string form; a failure reported in _status is raised as
    // MobileException by the next check, before any object exists.
    val _handle = UniffiLib.uniffi_jssh_mobile_fn_constructor_mobileclient_new(
        FfiConverterString.lower(dataDir),_status)
    uniffiCheckCallStatus(MobileException, _status)
    _handle
}
    )

    /**
     * @suppress
     * Instantiates an object with no connected Rust object. Any attempt to
     * actually use an object constructed this way will fail.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    // The UniffiWithHandle marker only selects this overload apart from the public constructors.
    internal constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // destroy and callWithHandle both free the native object by calling clean on this
        // cleanable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Each method receives a clone rather than the stored handle. For a NoHandle instance this
    // throws InternalException, which is how calls on such an object fail even though its counter
    // is 1.
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        val _status = UniffiRustCallStatus()
        val _handle = UniffiLib.uniffi_jssh_mobile_fn_clone_mobileclient(handle, _status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        return _handle
    }

    // True once destroy has run, even while calls still in flight keep the native object from
    // being freed.
    val uniffiIsDestroyed: Boolean
        get() = wasDestroyed.get()

    // Example: the counter is 1 at creation, and one running call makes it 2; destroy drops it to
    // 1 and frees nothing, then that call's finally block drops it to 0 and runs clean. Repeated
    // destroy calls fail the compareAndSet and change nothing.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Lets the client be used with use {}; it adds nothing beyond destroy, which already ignores
    // repeats.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Wraps each method's native call. The counter bump keeps the native object alive while block
    // runs, and the finally decrement runs even when block or its status check throws.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Stops c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The clone taken here is what block receives as it; the stored handle itself is never
            // passed to the method calls.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only when destroy ran while this call was in flight, so the last call
                // out frees the object.
                cleanable?.clean()
            }
        }
    }

    
    // The optional converter lifts the result to null when the native side returns none; status
    // failures go to the null error handler, not MobileException.
    override fun `account`(): Account?  =
        FfiConverterOptionalTypeAccount.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_account(it,
        _status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
}
    )



    
    override fun `deviceDomain`(): kotlin.String  =
        FfiConverterString.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_device_domain(it,
        _status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
}
    )



    
    // Failures in _status are raised as MobileException, as @Throws declares; the same holds for
    // every method annotated this way.
    @Throws(MobileException::class)override fun `devices`(): List<DeviceRow>  =
        FfiConverterSequenceTypeDeviceRow.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_devices(it,
        _status)
    uniffiCheckCallStatus(MobileException, _status)
    _result
}
    )



    
    // Downloads an update to `dest` and returns the resulting path.
    @Throws(MobileException::class)override fun `downloadUpdate`(`dest`: kotlin.String): kotlin.String  =
        FfiConverterString.lift(
    callWithHandle {
    // dest is lowered before the call, and the returned path comes back as a native string lifted
    // by FfiConverterString.
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_download_update(it,
        FfiConverterString.lower(`dest`),_status)
    uniffiCheckCallStatus(MobileException, _status)
    _result
}
    )



    
    // Null when the native call returns no version.
    override fun `latestVersion`(): kotlin.String?  =
        FfiConverterOptionalString.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_latest_version(it,
        _status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
}
    )



    
    override fun `logPath`(): kotlin.String  =
        FfiConverterString.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_log_path(it,
        _status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
}
    )



    
    // lines is unsigned and is lowered with FfiConverterUInt.
    override fun `logTail`(`lines`: kotlin.UInt): kotlin.String  =
        FfiConverterString.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_log_tail(it,
        FfiConverterUInt.lower(`lines`),_status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
}
    )



    
    // A null relay is passed as an absent optional string.
    @Throws(MobileException::class)override fun `loginStart`(`relay`: kotlin.String?): LoginStart  =
        FfiConverterTypeLoginStart.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_login_start(it,
        FfiConverterOptionalString.lower(`relay`),_status)
    uniffiCheckCallStatus(MobileException, _status)
    _result
}
    )



    
    // Returns a non-null Account, unlike account().
    @Throws(MobileException::class)override fun `loginWait`(): Account  =
        FfiConverterTypeAccount.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_login_wait(it,
        _status)
    uniffiCheckCallStatus(MobileException, _status)
    _result
}
    )



    
    @Throws(MobileException::class)override fun `logout`(): SignOut  =
        FfiConverterTypeSignOut.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_logout(it,
        _status)
    uniffiCheckCallStatus(MobileException, _status)
    _result
}
    )



    
    // Starts the network stack on the given TUN file descriptor.
    @Throws(MobileException::class)override fun `netStart`(`tunFd`: kotlin.Int, `opts`: NetOptions) =
        
    callWithHandle {
    // No result is lifted, so netStart returns the Unit of the status check.
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_net_start(it,
        FfiConverterInt.lower(`tunFd`),FfiConverterTypeNetOptions.lower(`opts`),_status)
    uniffiCheckCallStatus(MobileException, _status)
}



    
    // Declared without @Throws; its status is checked with the null error handler.
    override fun `netStop`() =
        
    callWithHandle {
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_net_stop(it,
        _status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
}



    
    // upstreamDns is lowered as a sequence of strings, and the UInt result is lifted as returned.
    override fun `networkChanged`(`upstreamDns`: List<kotlin.String>, `resetSessions`: kotlin.Boolean): kotlin.UInt  =
        FfiConverterUInt.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_network_changed(it,
        FfiConverterSequenceString.lower(`upstreamDns`),
        FfiConverterBoolean.lower(`resetSessions`),_status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
}
    )



    
    // port is a UShort, so it is limited to 0 through 65535 before lowering.
    @Throws(MobileException::class)override fun `probe`(`device`: kotlin.String, `port`: kotlin.UShort): kotlin.String  =
        FfiConverterString.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_probe(it,
        FfiConverterString.lower(`device`),FfiConverterUShort.lower(`port`),_status)
    uniffiCheckCallStatus(MobileException, _status)
    _result
}
    )



    
    @Throws(MobileException::class)override fun `refreshAccount`(): Account  =
        FfiConverterTypeAccount.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_refresh_account(it,
        _status)
    uniffiCheckCallStatus(MobileException, _status)
    _result
}
    )



    
    @Throws(MobileException::class)override fun `services`(`deviceId`: kotlin.String): List<ServiceRow>  =
        FfiConverterSequenceTypeServiceRow.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_services(it,
        FfiConverterString.lower(`deviceId`),_status)
    uniffiCheckCallStatus(MobileException, _status)
    _result
}
    )



    
    // Returns NetStatus without @Throws; only the null error handler checks its status.
    override fun `status`(): NetStatus  =
        FfiConverterTypeNetStatus.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_status(it,
        _status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
}
    )



    
    override fun `version`(): kotlin.String  =
        FfiConverterString.lift(
    callWithHandle {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.uniffi_jssh_mobile_fn_method_mobileclient_version(it,
        _status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
}
    )


    
    // An empty companion still lets companion extensions be declared on MobileClient.
    companion object

    // Holds only the handle, so the cleaner's action doesn't capture this object.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Frees the native object behind handle; it is called through the cleanable registered in
         * the internal constructor.
         */
        override fun run() {
            // Zero means there is no native object to free.
            if (this.handle == 0L) {
                return
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_jssh_mobile_fn_free_mobileclient(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

}
