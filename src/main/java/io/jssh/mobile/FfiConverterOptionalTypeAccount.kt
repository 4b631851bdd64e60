/*
 * Encodes a nullable Account as one flag byte, 0 for null and 1 for present, followed by
 * FfiConverterTypeAccount's bytes when present.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterOptionalTypeAccount: FfiConverterRustBuffer<Account?> {
    override fun read(buf: ByteBuffer): Account? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeAccount.read(buf)
    }

    override fun allocationSize(value: Account?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The extra byte is the presence flag, so a null value takes exactly one byte.
            return 1UL + FfiConverterTypeAccount.allocationSize(value)
        }
    }

    override fun write(value: Account?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeAccount.write(value, buf)
        }
    }
}
