package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeFleetScope : FfiConverterRustBuffer<FleetScope> {
    override fun read(buf: ByteBuffer): FleetScope {
        // Variant tags start at 1: All is 1, Tag is 2, Untagged is 3. Any other value throws,
        // since the rest of the buffer can't be parsed.
        return when (buf.getInt()) {
            1 -> FleetScope.All
            // Only Tag carries data, its name string, read right after the tag.
            2 -> FleetScope.Tag(
                FfiConverterString.read(buf),
                )
            3 -> FleetScope.Untagged
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: FleetScope): ULong {
        return when(value) {
            is FleetScope.All -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                )
            is FleetScope.Tag -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.`name`)
                )
            is FleetScope.Untagged -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                )
        }
    }

    override fun write(value: FleetScope, buf: ByteBuffer) {
        // These tag numbers must match read. For example, Tag("x") writes 2 followed by the string
        // "x".
        when(value) {
            is FleetScope.All -> {
                buf.putInt(1)
                Unit
            }
            is FleetScope.Tag -> {
                buf.putInt(2)
                FfiConverterString.write(value.`name`, buf)
                Unit
            }
            is FleetScope.Untagged -> {
                buf.putInt(3)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
