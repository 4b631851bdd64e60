/*
 * Makes lift and lower, for values that cross as a RustBuffer.ByValue, delegate to
 * liftFromRustBuffer and lowerIntoRustBuffer.
 */
package io.jssh.mobile

public interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): KotlinType {
        return liftFromRustBuffer(value)
    }
    override fun lower(value: KotlinType): RustBuffer.ByValue {
        return lowerIntoRustBuffer(value)
    }
}
