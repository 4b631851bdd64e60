/*
 * Converts a SignOut, made of a revoked flag followed by an optional error string, to and from a
 * byte buffer. read, write and allocationSize must keep this two-field order.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeSignOut : FfiConverterRustBuffer<SignOut> {
    override fun read(buf: ByteBuffer): SignOut {
        return SignOut(
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: SignOut) = (
            FfiConverterBoolean.allocationSize(value.`revoked`) +
            FfiConverterOptionalString.allocationSize(value.`error`)
    )

    override fun write(value: SignOut, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`revoked`, buf)
            FfiConverterOptionalString.write(value.`error`, buf)
    }
}
