/*
 * Binds the jssh_mobile native library to this object through JNA. It exposes the no-argument
 * symbols that report the library's contract version and one checksum for each exported function,
 * constructor and MobileClient method. The init block runs on first access to the object, so the
 * library is loaded and both checks have run before any of these functions is called from Kotlin.
 */
package io.jssh.mobile

import com.sun.jna.Native

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.

internal object IntegrityCheckingUniffiLib {
    init {
        // With JNA direct mapping, Native.register links each external fun on this class to the
        // exported symbol of the same name. Until that happens, calling an external throws
        // UnsatisfiedLinkError.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "jssh_mobile"))
        // This must come after registration because both checks receive this object, whose
        // externals are unbound before that point. If either check throws, the object's
        // initialization fails, and later accesses fail as well.
        uniffiCheckContractApiVersion(this)
        uniffiCheckApiChecksums(this)
    }
    /**
     * Each external takes no arguments and returns an Int. A name with no matching native symbol
     * makes registration fail.
     */
    external fun ffi_jssh_mobile_uniffi_contract_version(
    ): Int
    external fun uniffi_jssh_mobile_checksum_func_ago(
    ): Int
    external fun uniffi_jssh_mobile_checksum_func_device_detail(
    ): Int
    external fun uniffi_jssh_mobile_checksum_func_flat_max(
    ): Int
    external fun uniffi_jssh_mobile_checksum_func_fleet_sections(
    ): Int
    external fun uniffi_jssh_mobile_checksum_func_push_recent(
    ): Int
    external fun uniffi_jssh_mobile_checksum_func_row_detail(
    ): Int
    external fun uniffi_jssh_mobile_checksum_func_service_action(
    ): Int
    external fun uniffi_jssh_mobile_checksum_func_sessions_line(
    ): Int
    external fun uniffi_jssh_mobile_checksum_constructor_mobileclient_new(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_account(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_device_domain(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_devices(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_download_update(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_latest_version(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_log_path(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_log_tail(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_login_start(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_login_wait(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_logout(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_net_start(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_net_stop(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_network_changed(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_probe(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_refresh_account(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_services(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_status(
    ): Int
    external fun uniffi_jssh_mobile_checksum_method_mobileclient_version(
    ): Int
}
