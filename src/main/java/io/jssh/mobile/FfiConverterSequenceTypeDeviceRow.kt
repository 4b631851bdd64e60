/*
 * Serializes a List<DeviceRow> as an Int element count followed by each row written by
 * FfiConverterTypeDeviceRow, and reads it back in that same order.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeDeviceRow: FfiConverterRustBuffer<List<DeviceRow>> {
    override fun read(buf: ByteBuffer): List<DeviceRow> {
        val len = buf.getInt()
        // Each element read advances the shared buffer position, so rows come back in the order
        // they were written.
        return List<DeviceRow>(len) {
            FfiConverterTypeDeviceRow.read(buf)
        }
    }

    override fun allocationSize(value: List<DeviceRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDeviceRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DeviceRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeDeviceRow.write(it, buf)
        }
    }
}
