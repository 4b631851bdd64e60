/*
 * Function object that ignores its argument and always returns null.
 */
package io.jssh.app.ui

internal object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
