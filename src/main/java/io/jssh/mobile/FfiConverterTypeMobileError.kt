/*
 * Reads and writes MobileException values in a ByteBuffer, starting with an Int variant tag. Tag 1
 * is Failed, which read follows with one string.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

public object FfiConverterTypeMobileError : FfiConverterRustBuffer<MobileException> {
    override fun read(buf: ByteBuffer): MobileException {
        // Any tag other than 1 is not a known variant, so read throws RuntimeException instead of
        // returning an error value.
        return when(buf.getInt()) {
            1 -> MobileException.Failed(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: MobileException): ULong {
        return when(value) {
            is MobileException.Failed -> (
                // Only the Int that specifies the variant is written
                4UL
                )
        }
    }

    /**
     * Emits only the Int tag 1 for Failed, the 4 bytes that allocationSize reports.
     */
    override fun write(value: MobileException, buf: ByteBuffer) {
        when(value) {
            is MobileException.Failed -> {
                buf.putInt(1)
                Unit
            }
        }
    }

}
