/*
 * Declares a fleet-view section record and its buffer converter, which encodes the five fields one
 * after another by delegating each to that field's own converter. The buffer carries no field
 * names, so read, write and allocationSize must all keep the same field order.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * One section of the fleet view; `tag` is `null` when the section has no tag.
 * @suppress
 */
public data class FleetSection (
    var `kind`: SectionKind, 
    var `title`: String, 
    var `tag`: String?, 
    var `online`: kotlin.UInt, 
    var `members`: kotlin.collections.List<kotlin.UInt>
) {
    public companion object
}

/**
 * @suppress
 */
public object FfiConverterTypeFleetSection: FfiConverterRustBuffer<FleetSection> {
    /**
     * Arguments are evaluated left to right, and each read advances the buffer position, so this
     * order must match write.
     */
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
     * The size depends on content: the title length, whether tag is null, and how many members
     * there are.
     */
    override fun allocationSize(value: FleetSection): ULong = (
            FfiConverterTypeSectionKind.allocationSize(value.`kind`)
            + FfiConverterString.allocationSize(value.`title`)
            + FfiConverterOptionalString.allocationSize(value.`tag`)
            + FfiConverterUInt.allocationSize(value.`online`)
            + FfiConverterSequenceUInt.allocationSize(value.`members`)
    )

    /**
     * The order here mirrors read; swapping two lines would make read decode the bytes into the
     * wrong fields.
     */
    override fun write(value: FleetSection, buf: ByteBuffer) {
        FfiConverterTypeSectionKind.write(value.`kind`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterOptionalString.write(value.`tag`, buf)
        FfiConverterUInt.write(value.`online`, buf)
        FfiConverterSequenceUInt.write(value.`members`, buf)
    }
}
