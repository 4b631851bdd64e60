/*
 * Encodes a nullable String as one flag byte, 0 for null and 1 for present, followed by
 * FfiConverterString's encoding when present; read, write and allocationSize must all agree on
 * this layout.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterOptionalString: FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        // Any nonzero flag byte counts as present, not only 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    override fun allocationSize(value: String?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterString.allocationSize(value)
        }
    }

    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}
