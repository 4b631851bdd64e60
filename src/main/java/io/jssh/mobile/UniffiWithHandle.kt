package io.jssh.mobile

/**
 * Marks the constructor that wraps a handle the native side already made.
 * @suppress
 */
object UniffiWithHandle
