package io.jssh.mobile

/**
 * Kotlin object: one shared instance, passed to MobileClient's public NoHandle constructor.
 */
object NoHandle
