/*
 * Applies key to the item at an index; an out-of-range index throws.
 */
package io.jssh.app.ui

/** See [ProblemKeyAt]. */
internal class DeviceKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
