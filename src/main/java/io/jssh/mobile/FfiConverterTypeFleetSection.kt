package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * The field order kind, title, tag, online, members is fixed across all three methods. online is a
 * UInt, and members is a UInt sequence.
 */
object FfiConverterTypeFleetSection: FfiConverterRustBuffer<FleetSection> {
    override fun read(buf: ByteBuffer): FleetSection {
        return FleetSection(
            FfiConverterTypeSectionKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterSequenceUInt.read(buf),
        )
    }

    /**
     * This is an upper bound only, since the string sizes inside are estimates.
     */
    override fun allocationSize(value: FleetSection): ULong = (
            FfiConverterTypeSectionKind.allocationSize(value.`kind`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterOptionalString.allocationSize(value.`tag`) +
            FfiConverterUInt.allocationSize(value.`online`) +
            FfiConverterSequenceUInt.allocationSize(value.`members`)
    )

    override fun write(value: FleetSection, buf: ByteBuffer) {
        FfiConverterTypeSectionKind.write(value.`kind`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterOptionalString.write(value.`tag`, buf)
        FfiConverterUInt.write(value.`online`, buf)
        FfiConverterSequenceUInt.write(value.`members`, buf)
    }
}
