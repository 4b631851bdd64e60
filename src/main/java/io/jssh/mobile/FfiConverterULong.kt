/*
 * Carries a ULong as an 8-byte Long with the same bits, so values above Long.MAX_VALUE become
 * negative: ULong.MAX_VALUE lowers to -1 and lifts back.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterULong: FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.getLong())
    }

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
