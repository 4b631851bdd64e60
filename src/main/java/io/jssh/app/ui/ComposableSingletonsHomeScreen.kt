/*
 * Keeps the home screen's icons, a Private DNS notice and an empty-list hint as composable
 * lambdas, created once on an object and reused on every recomposition.
 */
package io.jssh.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Shared composable lambdas for the home screen. */
object ComposableSingletonsHomeScreen {
    /**
     * AutoMirrored flips the arrow in right-to-left layouts, so it still points toward the start
     * edge.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * The LazyItemScope receiver matches a lazy list item's content type, so this lambda and the
     * hint below can be passed in as list items.
     */
    internal val privateDnsCard: @Composable LazyItemScope.() -> Unit = {
        InfoCard(
            body = "Private DNS is set to a fixed provider, so names won't resolve on this phone; the app " +
                "uses IPs instead. To use names, set Private DNS to Automatic in " +
                "Settings › Connections › More › Private DNS.",
        )
    }

    internal val noDevicesHint: @Composable LazyItemScope.() -> Unit = {
        Hint(
            text = "No devices yet. Add one from the dashboard.",
        )
    }

    /**
     * A null contentDescription marks this icon as decorative, so accessibility services skip it,
     * unlike the clear-search icon.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
    }

    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Clear search")
    }
}
