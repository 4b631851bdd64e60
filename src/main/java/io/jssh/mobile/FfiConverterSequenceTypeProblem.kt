/*
 * Lays out a List<Problem> as its size as an Int followed by each Problem encoded by
 * FfiConverterTypeProblem; allocationSize sums the same parts that write emits.
 */
package io.jssh.mobile

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeProblem: FfiConverterRustBuffer<List<Problem>> {
    override fun read(buf: ByteBuffer): List<Problem> {
        val len = buf.getInt()
        return List<Problem>(len) {
            FfiConverterTypeProblem.read(buf)
        }
    }

    override fun allocationSize(value: List<Problem>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeProblem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Problem>, buf: ByteBuffer) {
        // The count is written first because read uses it to know how many elements to decode.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeProblem.write(it, buf)
        }
    }
}
