/*
 * Function object that ignores the item and always returns null.
 */
package io.jssh.app.ui

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
