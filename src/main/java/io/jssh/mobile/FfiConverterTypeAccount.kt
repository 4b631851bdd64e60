/*
 * Converts Account records to and from a ByteBuffer as one required relay string followed by four
 * optional strings. read, allocationSize and write walk these five fields in the same order,
 * because the buffer holds no field names or markers to realign on.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeAccount: FfiConverterRustBuffer<Account> {
    override fun read(buf: ByteBuffer): Account {
        return Account(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The sum is an upper bound, not an exact size: a relay of "abc" counts 4 + 3 × 3 = 13 bytes,
     * though write emits only 4 + 3 = 7 for it.
     */
    override fun allocationSize(value: Account): ULong = (
            FfiConverterString.allocationSize(value.`relay`) +
            FfiConverterOptionalString.allocationSize(value.`email`) +
            FfiConverterOptionalString.allocationSize(value.`org`) +
            FfiConverterOptionalString.allocationSize(value.`role`) +
            FfiConverterOptionalString.allocationSize(value.`plan`)
    )

    override fun write(value: Account, buf: ByteBuffer) {
        FfiConverterString.write(value.`relay`, buf)
        FfiConverterOptionalString.write(value.`email`, buf)
        FfiConverterOptionalString.write(value.`org`, buf)
        FfiConverterOptionalString.write(value.`role`, buf)
        FfiConverterOptionalString.write(value.`plan`, buf)
    }
}
