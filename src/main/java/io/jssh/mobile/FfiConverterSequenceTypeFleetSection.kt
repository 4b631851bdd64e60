/*
 * Converts List<FleetSection> to and from bytes as a four-byte count, then every section's
 * encoding from FfiConverterTypeFleetSection, placed back to back.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFleetSection: FfiConverterRustBuffer<List<FleetSection>> {
    override fun read(buf: ByteBuffer): List<FleetSection> {
        val len = buf.getInt()
        return List<FleetSection>(len) {
            FfiConverterTypeFleetSection.read(buf)
        }
    }

    override fun allocationSize(value: List<FleetSection>): ULong {
        // Matches the putInt in write; for two sections of 10 and 6 bytes the total is 4 + 16 =
        // 20.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFleetSection.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FleetSection>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFleetSection.write(it, buf)
        }
    }
}
