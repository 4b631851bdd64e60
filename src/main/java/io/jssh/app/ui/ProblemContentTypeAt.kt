package io.jssh.app.ui

/** Content type of the item at an index. */
internal class ProblemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; there is no null fallback.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
