/*
 * Converts a ServiceAction to and from a byte buffer as label, then an optional url, then copy.
 * read, write and allocationSize each delegate every field to its converter and must keep the same
 * order.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

object FfiConverterTypeServiceAction : FfiConverterRustBuffer<ServiceAction> {
    override fun read(buf: ByteBuffer): ServiceAction {
        return ServiceAction(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ServiceAction) = (
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterOptionalString.allocationSize(value.`url`) +
            FfiConverterString.allocationSize(value.`copy`)
    )

    /**
     * The field order here must match the order in read.
     */
    override fun write(value: ServiceAction, buf: ByteBuffer) {
            FfiConverterString.write(value.`label`, buf)
            FfiConverterOptionalString.write(value.`url`, buf)
            FfiConverterString.write(value.`copy`, buf)
    }
}
