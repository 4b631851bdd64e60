/*
 * Encodes a SectionKind as a 4-byte int holding its ordinal plus one.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeSectionKind : FfiConverterRustBuffer<SectionKind> {
    override fun read(buf: ByteBuffer) = try {
        // Value 1 gives index 0. A 0, or any value past the last variant, lands in the catch
        // below.
        SectionKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: SectionKind) = 4UL

    override fun write(value: SectionKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
