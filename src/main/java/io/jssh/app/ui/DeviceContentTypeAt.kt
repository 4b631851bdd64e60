/*
 * Applies contentType to the item at an index; an out-of-range index throws.
 */
package io.jssh.app.ui

/** See [ProblemContentTypeAt]. */
internal class DeviceContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
