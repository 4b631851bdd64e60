/*
 * Reads and writes List<ServiceRow> as a four-byte count, then each row via
 * FfiConverterTypeServiceRow, with nothing between elements.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeServiceRow: FfiConverterRustBuffer<List<ServiceRow>> {
    override fun read(buf: ByteBuffer): List<ServiceRow> {
        val len = buf.getInt()
        // List(len) calls the lambda once per index in ascending order, so each call consumes the
        // next row from the buffer.
        return List<ServiceRow>(len) {
            FfiConverterTypeServiceRow.read(buf)
        }
    }

    override fun allocationSize(value: List<ServiceRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeServiceRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ServiceRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeServiceRow.write(it, buf)
        }
    }
}
