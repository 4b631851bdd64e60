package io.jssh.mobile

/**
 * A [Cleaner] runs cleanup tasks when the garbage collector determines an object to be unreachable.
 */
@Suppress("EXPERIMENTAL_API_USAGE_ERROR")
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    /**
     * A task that captures `value` keeps it reachable, so collection never triggers it.
     */
    fun register(value: Any, cleanUpTask: Runnable): Cleanable

    @Suppress("NO_ACTUAL_FOR_EXPECT")
    companion object
}
