package io.jssh.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.jssh.mobile.Problem

/** Renders the problem at an index as a [ProblemRow]. */
internal class ProblemItem(
    private val items: List<Problem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or rendering throws IndexOutOfBoundsException.
        val p = items[index]
        ProblemRow(p.device, p.kind, p.message)
    }
}
