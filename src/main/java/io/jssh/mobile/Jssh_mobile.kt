/*
 * Kotlin bindings that run a native library's functions across an FFI boundary and turn the call
 * status the library reports into Kotlin exceptions. Each outgoing call goes the same way: the
 * arguments are lowered by FfiConverter objects, the UniffiLib function fills a fresh
 * UniffiRustCallStatus, that status is checked, and the result is lifted back into a Kotlin value.
 * The trait-interface helpers run the other way, for calls from native code into Kotlin, and write
 * any exception into the caller's status instead of throwing. The integrity checks compare the
 * library's contract version and per-function checksums with the values these bindings expect, and
 * throw on the first mismatch.
 */
package io.jssh.mobile

@Synchronized
internal fun findLibraryName(componentName: String): String {
    // The property key contains the component name, so for "jssh_mobile" the key read is
    // "uniffi.component.jssh_mobile.libraryOverride". When that property is unset, the fixed
    // default name is returned.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    return libOverride ?: "jssh_mobile"
}

/**
 * The two trait-interface helpers below write codes 1 and 2 into a status to report failures back
 * to native code.
 */
internal const val UNIFFI_CALL_SUCCESS: Byte = 0
internal const val UNIFFI_CALL_ERROR: Byte = 1
internal const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

/**
 * @suppress
 */
internal fun <E: Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    // The checks run in a fixed order: success returns at once, a declared error is lifted into E
    // by the handler, and any code that is neither success, error nor panic becomes an
    // InternalException naming that code.
    if (status.isSuccess()) {
        return
    }
    if (status.isError()) {
        // The handler decodes error_buf, so the buffer's layout must match the error type that
        // handler lifts.
        throw errorHandler.lift(status.error_buf)
    }
    if (!status.isPanic()) {
        throw InternalException("Unknown rust call status: ${status.code}")
    }
    // A panic may come with a message in the buffer, or with an empty one
    if (status.error_buf.len > 0) {
        throw InternalException(FfiConverterString.lift(status.error_buf))
    } else {
        throw InternalException("Rust panic")
    }
}

/**
 * The callback is expected to pass the status to the native function. Its return value is computed
 * before the status is checked, and it is thrown away whenever the check throws.
 */
private inline fun <U, E: Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    crossinline callback: (UniffiRustCallStatus) -> U,
): U {
    // A new status is made for every call, so a code left by an earlier call can never be read as
    // this call's outcome.
    val status = UniffiRustCallStatus()
    val returnValue = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

// Call a rust function that returns a plain value
private inline fun <U> uniffiRustCall(crossinline callback: (UniffiRustCallStatus) -> U): U {
    // These calls have no declared error type, so they go through
    // UniffiNullRustCallStatusErrorHandler.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

/**
 * Only kotlin.Exception is caught, so an Error raised by makeCall or writeReturn is not caught
 * here. On a catch, the status gets the unexpected-error code and the stack trace as a lowered
 * string.
 */
internal inline fun<T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // If building the trace throws, an empty string is used instead, so the status is still
        // set.
        val trace = try {
            e.stackTraceToString()
        } catch (e1: Throwable) {
            ""
        }
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(trace)
    }
}

/**
 * E is reified, so the "is E" test works at run time. An exception of type E is reported as a
 * declared error through lowerError, and any other exception is reported as unexpected with its
 * stack trace.
 */
internal inline fun<T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            // This starts empty and stays empty if stackTraceToString fails, so the status always
            // gets a buffer.
            var trace = ""
            try {
                trace = e.stackTraceToString()
            } catch (e1: Throwable) {
            }
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(trace)
        }
    }
}

// First handle value and the step between handles handed across the FFI.
private const val UNIFFI_HANDLEMAP_INITIAL: Long = 1
/**
 * Starting at 1 and stepping by 2 gives the odd sequence 1, 3, 5, and so on.
 */
private const val UNIFFI_HANDLEMAP_DELTA: Long = 2

/**
 * Class.forName throws ClassNotFoundException when the runtime lacks that class, and that
 * exception picks the fallback. The probed class is only loaded, never used directly.
 */
internal fun UniffiCleaner.Companion.create(): UniffiCleaner {
    return try {
        // Use java.lang.ref.Cleaner when the runtime has it…
        java.lang.Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        // … otherwise, fallback to the JNA cleaner.
        UniffiJnaCleaner()
    }
}

/**
 * destroy runs in finally, so it runs whether the block returns or throws. A null receiver skips
 * destroy through the safe call, and the block's result or exception passes through unchanged.
 */
public inline fun <T : Disposable?, R> T.use(block: (T) -> R): R =
    try {
        block(this)
    } finally {
        try {
            // Failures while destroying are ignored so they don't hide the block's outcome
            this?.destroy()
        } catch (e: Throwable) {
        }
    }

// Fails when the native library was built against another UniFFI contract version
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // The library must report exactly this value. On any other value, the exception stops the
    // binding from being used.
    if (30 != lib.ffi_jssh_mobile_uniffi_contract_version()) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

// Fails when any exported function differs from the one these bindings were generated for
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // Each exported function, MobileClient method and the constructor is checked one at a time,
    // and the first mismatch throws, so later checksums are not compared. Every mismatch raises
    // the same message.
    if (lib.uniffi_jssh_mobile_checksum_func_ago() != 2727) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_func_device_detail() != 22167) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_func_flat_max() != 17316) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_func_fleet_sections() != 14902) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_func_push_recent() != 21732) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_func_row_detail() != 31616) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_func_service_action() != 10796) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_func_sessions_line() != 61545) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_account() != 9991) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_device_domain() != 37083) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_devices() != 47503) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_download_update() != 18661) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_latest_version() != 40719) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_log_path() != 15100) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_log_tail() != 41140) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_login_start() != 54284) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_login_wait() != 8007) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_logout() != 3125) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_net_start() != 30796) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_net_stop() != 31626) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_network_changed() != 51345) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_probe() != 4590) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_refresh_account() != 52528) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_services() != 9514) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_status() != 57943) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_method_mobileclient_version() != 45649) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_jssh_mobile_checksum_constructor_mobileclient_new() != 63898) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

// Touching both library objects runs their initialization
public fun uniffiEnsureInitialized() {
    // Each line is an expression whose only effect is to initialize that object.
    // IntegrityCheckingUniffiLib is touched before UniffiLib.
    IntegrityCheckingUniffiLib
    UniffiLib
}

/**
 * Each top-level function below follows the same pattern: lower each argument, pass the status
 * last to the UniffiLib function, and lift the returned value.
 */
public fun `ago`(`thenMs`: kotlin.Long, `nowMs`: kotlin.Long): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.uniffi_jssh_mobile_fn_func_ago(
                FfiConverterLong.lower(`thenMs`), FfiConverterLong.lower(`nowMs`), _status)
        }
    )
}

/**
 * The DeviceRow goes through its own type converter, and nowMs is lowered as a Long.
 */
public fun `deviceDetail`(`device`: DeviceRow, `nowMs`: kotlin.Long): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.uniffi_jssh_mobile_fn_func_device_detail(
                FfiConverterTypeDeviceRow.lower(`device`), FfiConverterLong.lower(`nowMs`), _status)
        }
    )
}

/**
 * This takes no arguments, and the native result is lifted as an unsigned Int.
 */
public fun `flatMax`(): kotlin.UInt {
    return FfiConverterUInt.lift(
        uniffiRustCall() { _status ->
            UniffiLib.uniffi_jssh_mobile_fn_func_flat_max(_status)
        }
    )
}

/**
 * The five arguments are lowered in declaration order. The lists go through sequence converters
 * and the scope goes through the FleetScope converter, and the result is lifted as a list of
 * FleetSection.
 */
public fun `fleetSections`(`devices`: List<DeviceRow>, `query`: kotlin.String, `pinned`: List<kotlin.String>, `recent`: List<kotlin.String>, `scope`: FleetScope): List<FleetSection> {
    return FfiConverterSequenceTypeFleetSection.lift(
        uniffiRustCall() { _status ->
            UniffiLib.uniffi_jssh_mobile_fn_func_fleet_sections(
                FfiConverterSequenceTypeDeviceRow.lower(`devices`), FfiConverterString.lower(`query`), FfiConverterSequenceString.lower(`pinned`), FfiConverterSequenceString.lower(`recent`), FfiConverterTypeFleetScope.lower(`scope`), _status)
        }
    )
}

/**
 * The returned list is lifted from the native result and is a different object from the recent
 * list passed in.
 */
public fun `pushRecent`(`recent`: List<kotlin.String>, `name`: kotlin.String): List<kotlin.String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.uniffi_jssh_mobile_fn_func_push_recent(
                FfiConverterSequenceString.lower(`recent`), FfiConverterString.lower(`name`), _status)
        }
    )
}

/**
 * This has the same arguments and lowering as deviceDetail but calls a different native function.
 */
public fun `rowDetail`(`device`: DeviceRow, `nowMs`: kotlin.Long): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.uniffi_jssh_mobile_fn_func_row_detail(
                FfiConverterTypeDeviceRow.lower(`device`), FfiConverterLong.lower(`nowMs`), _status)
        }
    )
}

/**
 * fallback and httpsBase go through the optional-string converter, so null can be passed, and port
 * is lowered as an unsigned Short.
 */
public fun `serviceAction`(`kind`: kotlin.String, `service`: kotlin.String, `device`: kotlin.String, `host`: kotlin.String, `fallback`: kotlin.String?, `port`: kotlin.UShort, `httpsBase`: kotlin.String?): ServiceAction {
    return FfiConverterTypeServiceAction.lift(
        uniffiRustCall() { _status ->
            UniffiLib.uniffi_jssh_mobile_fn_func_service_action(
                FfiConverterString.lower(`kind`), FfiConverterString.lower(`service`), FfiConverterString.lower(`device`), FfiConverterString.lower(`host`), FfiConverterOptionalString.lower(`fallback`), FfiConverterUShort.lower(`port`), FfiConverterOptionalString.lower(`httpsBase`), _status)
        }
    )
}

/**
 * The session count is lowered as an unsigned Int, together with the domain string.
 */
public fun `sessionsLine`(`sessions`: kotlin.UInt, `domain`: kotlin.String): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.uniffi_jssh_mobile_fn_func_sessions_line(
                FfiConverterUInt.lower(`sessions`), FfiConverterString.lower(`domain`), _status)
        }
    )
}
