package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * Which devices the fleet view covers: all of them, those with one tag,
 * or the untagged ones.
 * @suppress
 */
public sealed class FleetScope {
    object All: FleetScope()
    data class Tag(val `name`: String): FleetScope() {
        companion object
    }
    object Untagged: FleetScope()
    
    companion object
}

/**
 * @suppress
 */
public object FfiConverterTypeFleetScope : FfiConverterRustBuffer<FleetScope> {
    override fun read(buf: ByteBuffer): FleetScope {
        // Variant tags start at 1 and must match the numbers written in write(); any other tag
        // means both sides disagree on the layout.
        return when(buf.getInt()) {
            1 -> FleetScope.All
            2 -> FleetScope.Tag(
                FfiConverterString.read(buf),
                )
            3 -> FleetScope.Untagged
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant begins with a 4-byte tag; only Tag adds its encoded name after it.
     */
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

    /**
     * Writes exactly allocationSize(value) bytes, in the order read() consumes them.
     */
    override fun write(value: FleetScope, buf: ByteBuffer) {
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
        }
    }
    
}
