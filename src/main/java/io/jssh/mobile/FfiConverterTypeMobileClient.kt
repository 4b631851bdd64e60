/*
 * Passes MobileClient objects across the FFI as a 64-bit handle. lower returns
 * uniffiCloneHandle(), lift wraps a handle in a new MobileClient, and read/write carry that handle
 * as 8 bytes.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeMobileClient: FfiConverter<MobileClient, Long> {
    override fun lower(value: MobileClient): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): MobileClient {
        return MobileClient(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): MobileClient {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: MobileClient) = 8UL

    override fun write(value: MobileClient, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
