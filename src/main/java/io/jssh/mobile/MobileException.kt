package io.jssh.mobile

sealed class MobileException(message: String): Exception(message) {
    // Each variant is a nested class
    // Flat enums carries a string error message, so no special implementation is necessary.
    class Failed(
        message: String
    ) : MobileException(message)

    /**
     * Turns the error buffer from a failed call into a MobileException via
     * FfiConverterTypeMobileError.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<MobileException> {
        override fun lift(error_buf: RustBuffer.ByValue): MobileException = FfiConverterTypeMobileError.lift(error_buf)
    }
}
