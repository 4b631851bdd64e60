/*
 * Reads and writes a Problem as device, kind, sinceSecs and message, in that order, each through
 * its own converter; read, write and allocationSize must agree on that order.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeProblem : FfiConverterRustBuffer<Problem> {
    /**
     * The three String reads share a type, so only their positions tie each one to what write put
     * there.
     */
    override fun read(buf: ByteBuffer): Problem {
        return Problem(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: Problem) = (
            FfiConverterString.allocationSize(value.`device`) +
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterULong.allocationSize(value.`sinceSecs`) +
            FfiConverterString.allocationSize(value.`message`)
    )

    override fun write(value: Problem, buf: ByteBuffer) {
            FfiConverterString.write(value.`device`, buf)
            FfiConverterString.write(value.`kind`, buf)
            FfiConverterULong.write(value.`sinceSecs`, buf)
            FfiConverterString.write(value.`message`, buf)
    }
}
