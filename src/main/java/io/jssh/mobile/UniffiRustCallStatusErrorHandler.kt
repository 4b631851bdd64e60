package io.jssh.mobile

/**
 * Turns the error buffer of a failed call into the exception that the call declares.
 */
interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
