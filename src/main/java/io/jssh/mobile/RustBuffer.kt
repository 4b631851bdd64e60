/*
 * Mirrors a native buffer as a JNA structure of capacity, length and data pointer, with ByValue
 * and ByReference variants for passing it. alloc and free call into UniffiLib with a fresh status
 * that uniffiCheckCallStatus checks, while create only fills in fields around an existing pointer
 * and allocates nothing. asByteBuffer exposes len bytes for reading.
 */
package io.jssh.mobile

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * JNA lays the fields out in this order, so it must match the native struct.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    internal fun setValue(other: RustBuffer) {
        this.capacity = other.capacity
        this.len = other.len
        this.data = other.data
    }
    /**
     * Returns null when data is null; otherwise the buffer is set to big-endian.
     */
    fun asByteBuffer(): ByteBuffer? = this.data?.getByteBuffer(0, this.len).also {
        it?.order(ByteOrder.BIG_ENDIAN)
    }
    class ByValue: RustBuffer(), Structure.ByValue
    class ByReference: RustBuffer(), Structure.ByReference

    internal companion object {
        internal fun alloc(size: ULong = 0uL): RustBuffer.ByValue {
            val handler = UniffiNullRustCallStatusErrorHandler
            val status = UniffiRustCallStatus()
            // Note: need to convert the size to a `Long` value to make this work with JVM.
            val value = UniffiLib.ffi_jssh_mobile_rustbuffer_alloc(size.toLong(), status)
            uniffiCheckCallStatus(handler, status)
            // A passed status check is not enough here, since a null pointer still fails.
            if(value.data == null) {
               throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
            return value
        }

        internal fun create(capacity: ULong, len: ULong, data: Pointer?): RustBuffer.ByValue =
            RustBuffer.ByValue().also {
                it.capacity = capacity.toLong()
                it.len = len.toLong()
                it.data = data
            }

        internal fun free(buf: RustBuffer.ByValue) {
            val handler = UniffiNullRustCallStatusErrorHandler
            val status = UniffiRustCallStatus()
            UniffiLib.ffi_jssh_mobile_rustbuffer_free(buf, status)
            uniffiCheckCallStatus(handler, status)
        }
    }
}
