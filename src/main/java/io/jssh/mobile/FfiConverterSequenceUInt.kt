/*
 * Encodes a List<UInt> as an Int count followed by each value through FfiConverterUInt, in list
 * order.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceUInt: FfiConverterRustBuffer<List<UInt>> {
    override fun read(buf: ByteBuffer): List<UInt> {
        val len = buf.getInt()
        return List<UInt>(len) {
            FfiConverterUInt.read(buf)
        }
    }

    override fun allocationSize(value: List<UInt>): ULong {
        val sizeForLength = 4UL
        // Per-element sizes come from FfiConverterUInt, so three values add three of its sizes to
        // the 4-byte count.
        val sizeForItems = value.map { FfiConverterUInt.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<UInt>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterUInt.write(it, buf)
        }
    }
}
