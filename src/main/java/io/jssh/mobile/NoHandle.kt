package io.jssh.mobile

/**
 * Kotlin object: one shared instance, visible only inside this module.
 */
internal object NoHandle
