/*
 * Encodes NetStatus as six consecutive fields: up, sessions, the problems list, optional
 * lastError, idleSecs and optional httpsBase. read consumes them in that exact order, so a change
 * to one of read, write or allocationSize must be made in all three.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeNetStatus : FfiConverterRustBuffer<NetStatus> {
    /**
     * Arguments are positional, and the two UInt reads and the two OptionalString reads share
     * types, so a wrong order here would still compile but would mix up values.
     */
    override fun read(buf: ByteBuffer): NetStatus {
        return NetStatus(
            FfiConverterBoolean.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterSequenceTypeProblem.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: NetStatus) = (
            FfiConverterBoolean.allocationSize(value.`up`) +
            FfiConverterUInt.allocationSize(value.`sessions`) +
            FfiConverterSequenceTypeProblem.allocationSize(value.`problems`) +
            FfiConverterOptionalString.allocationSize(value.`lastError`) +
            FfiConverterUInt.allocationSize(value.`idleSecs`) +
            FfiConverterOptionalString.allocationSize(value.`httpsBase`)
    )

    override fun write(value: NetStatus, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`up`, buf)
            FfiConverterUInt.write(value.`sessions`, buf)
            FfiConverterSequenceTypeProblem.write(value.`problems`, buf)
            FfiConverterOptionalString.write(value.`lastError`, buf)
            FfiConverterUInt.write(value.`idleSecs`, buf)
            FfiConverterOptionalString.write(value.`httpsBase`, buf)
    }
}
