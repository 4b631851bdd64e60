package io.jssh.mobile

/**
 * The internal, unexpected error type.
 * @suppress
 */
public class InternalException(message: String) : kotlin.Exception(message)
