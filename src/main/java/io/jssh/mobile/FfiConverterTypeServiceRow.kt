/*
 * Encodes a ServiceRow as name, kind and a 16-bit unsigned port, written and read in that order by
 * delegating to each field's converter.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeServiceRow : FfiConverterRustBuffer<ServiceRow> {
    override fun read(buf: ByteBuffer): ServiceRow {
        return ServiceRow(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUShort.read(buf),
        )
    }

    /**
     * The size is summed field by field, so it matches what write emits.
     */
    override fun allocationSize(value: ServiceRow) = (
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterUShort.allocationSize(value.`port`)
    )

    override fun write(value: ServiceRow, buf: ByteBuffer) {
            FfiConverterString.write(value.`name`, buf)
            FfiConverterString.write(value.`kind`, buf)
            FfiConverterUShort.write(value.`port`, buf)
    }
}
