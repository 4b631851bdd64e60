/*
 * Maps a Kotlin UInt to a 4-byte signed Int by reinterpreting its bits, so 4294967295u travels as
 * -1 and -1 lifts back to 4294967295u.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterUInt: FfiConverter<UInt, Int> {
    override fun lift(value: Int): UInt {
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): UInt {
        return lift(buf.getInt())
    }

    override fun lower(value: UInt): Int {
        return value.toInt()
    }

    override fun allocationSize(value: UInt) = 4UL

    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(value.toInt())
    }
}
