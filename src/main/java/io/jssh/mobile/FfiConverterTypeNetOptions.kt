/*
 * Converts NetOptions to and from a byte buffer field by field, delegating each field to its own
 * converter in one fixed order: domain, range, ipv6, upstreamDns.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeNetOptions : FfiConverterRustBuffer<NetOptions> {
    override fun read(buf: ByteBuffer): NetOptions {
        return NetOptions(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    /**
     * Sum of each field's encoded size, used to size the buffer before write fills it, so it must
     * cover exactly the fields write emits.
     */
    override fun allocationSize(value: NetOptions) = (
            FfiConverterString.allocationSize(value.`domain`) +
            FfiConverterString.allocationSize(value.`range`) +
            FfiConverterBoolean.allocationSize(value.`ipv6`) +
            FfiConverterSequenceString.allocationSize(value.`upstreamDns`)
    )

    override fun write(value: NetOptions, buf: ByteBuffer) {
            FfiConverterString.write(value.`domain`, buf)
            FfiConverterString.write(value.`range`, buf)
            FfiConverterBoolean.write(value.`ipv6`, buf)
            FfiConverterSequenceString.write(value.`upstreamDns`, buf)
    }
}
