/*
 * Converts between UShort and the signed Short carried across the FFI, keeping the same 16 bits
 * and reading or writing two bytes.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterUShort: FfiConverter<UShort, Short> {
    /**
     * The bits are reinterpreted, so Short -1 lifts to 65535.
     */
    override fun lift(value: Short): UShort = value.toUShort()

    override fun read(buf: ByteBuffer): UShort = lift(buf.short)

    override fun lower(value: UShort): Short = value.toShort()

    override fun allocationSize(value: UShort): ULong = 2UL

    override fun write(value: UShort, buf: ByteBuffer) {
        buf.putShort(value.toShort())
    }
}
