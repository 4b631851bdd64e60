/*
 * Converts LoginStart records to and from a ByteBuffer as three strings followed by an unsigned
 * long. read, allocationSize and write all use this same order.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeLoginStart: FfiConverterRustBuffer<LoginStart> {
    override fun read(buf: ByteBuffer): LoginStart {
        return LoginStart(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    /**
     * Each string is bounded at 4 bytes plus 3 per UTF-16 char. For example, an 8-char userCode
     * counts 4 + 24 = 28 bytes.
     */
    override fun allocationSize(value: LoginStart): ULong = (
            FfiConverterString.allocationSize(value.`verificationUrlComplete`) +
            FfiConverterString.allocationSize(value.`verificationUrl`) +
            FfiConverterString.allocationSize(value.`userCode`) +
            FfiConverterULong.allocationSize(value.`expiresInSecs`)
    )

    override fun write(value: LoginStart, buf: ByteBuffer) {
        FfiConverterString.write(value.`verificationUrlComplete`, buf)
        FfiConverterString.write(value.`verificationUrl`, buf)
        FfiConverterString.write(value.`userCode`, buf)
        FfiConverterULong.write(value.`expiresInSecs`, buf)
    }
}
