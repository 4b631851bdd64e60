package io.jssh.app.ui

/** Key of the item at an index. */
internal class ProblemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; there is no fallback.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
