package io.jssh.mobile

/**
 * An object that holds a native one and frees it on destroy().
 */
interface Disposable {
    fun destroy()
}
