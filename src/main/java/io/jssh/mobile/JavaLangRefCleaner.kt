/*
 * Adapts java.lang.ref.Cleaner to UniffiCleaner; each registered task runs once its value becomes
 * unreachable.
 */
package io.jssh.mobile

/**
 * @suppress
 */
internal class JavaLangRefCleaner : UniffiCleaner {
    val cleaner = java.lang.ref.Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
