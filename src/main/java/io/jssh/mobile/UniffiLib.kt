package io.jssh.mobile

import com.sun.jna.Native

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.

internal object UniffiLib {
    // The Cleaner for the whole library
    internal val CLEANER: UniffiCleaner by lazy {
        UniffiCleaner.create()
    }

    /**
     * The integrity checks run first, so a library built for other bindings fails before any call.
     */
    init {
        IntegrityCheckingUniffiLib
        Native.register(UniffiLib::class.java, findLibraryName(componentName = "jssh_mobile"))
    }
    external fun uniffi_jssh_mobile_fn_clone_mobileclient(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_jssh_mobile_fn_free_mobileclient(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_jssh_mobile_fn_constructor_mobileclient_new(`dataDir`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_jssh_mobile_fn_method_mobileclient_account(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_device_domain(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_devices(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_download_update(`ptr`: Long, `dest`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_latest_version(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_log_path(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_log_tail(`ptr`: Long, `lines`: Int, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_login_start(`ptr`: Long, `relay`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_login_wait(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_logout(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_net_start(`ptr`: Long, `tunFd`: Int, `opts`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_jssh_mobile_fn_method_mobileclient_net_stop(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_jssh_mobile_fn_method_mobileclient_network_changed(`ptr`: Long, `upstreamDns`: RustBuffer.ByValue, `resetSessions`: Byte, uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun uniffi_jssh_mobile_fn_method_mobileclient_probe(`ptr`: Long, `device`: RustBuffer.ByValue, `port`: Short, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_refresh_account(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_services(`ptr`: Long, `deviceId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_status(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_method_mobileclient_version(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_func_ago(`thenMs`: Long, `nowMs`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_func_device_detail(`device`: RustBuffer.ByValue, `nowMs`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_func_flat_max(uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun uniffi_jssh_mobile_fn_func_fleet_sections(`devices`: RustBuffer.ByValue, `query`: RustBuffer.ByValue, `pinned`: RustBuffer.ByValue, `recent`: RustBuffer.ByValue, `scope`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_func_push_recent(`recent`: RustBuffer.ByValue, `name`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_func_row_detail(`device`: RustBuffer.ByValue, `nowMs`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_func_service_action(`kind`: RustBuffer.ByValue, `service`: RustBuffer.ByValue, `device`: RustBuffer.ByValue, `host`: RustBuffer.ByValue, `fallback`: RustBuffer.ByValue, `port`: Short, `httpsBase`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_jssh_mobile_fn_func_sessions_line(`sessions`: Int, `domain`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun ffi_jssh_mobile_rustbuffer_alloc(`size`: Long, uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun ffi_jssh_mobile_rustbuffer_free(`buf`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus,
    ): Unit
}
