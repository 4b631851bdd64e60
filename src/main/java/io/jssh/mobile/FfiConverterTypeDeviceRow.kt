/*
 * Converts DeviceRow records to and from a ByteBuffer as nine fields in fixed order: string,
 * string, boolean, string, optional string, string sequence, two optional strings and an optional
 * long. allocationSize adds up each field's size bound. write emits the same sequence. Changing
 * the field order in one of the three methods without the others would make read decode bytes as
 * the wrong fields.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeDeviceRow: FfiConverterRustBuffer<DeviceRow> {
    override fun read(buf: ByteBuffer): DeviceRow {
        // The constructor arguments are positional, so this read order must match DeviceRow's
        // parameter order as well as the order used in write.
        return DeviceRow(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
        )
    }

    /**
     * The total may exceed what write uses, since each string is budgeted at 4 bytes plus 3 per
     * UTF-16 char.
     */
    override fun allocationSize(value: DeviceRow): ULong = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterBoolean.allocationSize(value.`online`) +
            FfiConverterString.allocationSize(value.`hostname`) +
            FfiConverterOptionalString.allocationSize(value.`ip`) +
            FfiConverterSequenceString.allocationSize(value.`tags`) +
            FfiConverterOptionalString.allocationSize(value.`platform`) +
            FfiConverterOptionalString.allocationSize(value.`agentVersion`) +
            FfiConverterOptionalLong.allocationSize(value.`lastSeenMs`)
    )

    override fun write(value: DeviceRow, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterBoolean.write(value.`online`, buf)
        FfiConverterString.write(value.`hostname`, buf)
        FfiConverterOptionalString.write(value.`ip`, buf)
        FfiConverterSequenceString.write(value.`tags`, buf)
        FfiConverterOptionalString.write(value.`platform`, buf)
        FfiConverterOptionalString.write(value.`agentVersion`, buf)
        FfiConverterOptionalLong.write(value.`lastSeenMs`, buf)
    }
}
