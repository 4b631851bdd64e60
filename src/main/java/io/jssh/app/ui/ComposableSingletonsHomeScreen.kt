package io.jssh.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Shared composable lambdas for the home screen. */
object `ComposableSingletons$HomeScreenKt` {
    /**
     * AutoMirrored icon flips in right-to-left layouts so the back arrow points correctly.
     */
    internal val `lambda$222570909`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * LazyItemScope receiver means these are emitted as items inside a lazy list.
     */
    internal val `lambda$1488403694`: @Composable LazyItemScope.() -> Unit = {
        InfoCard(
            body = "Private DNS is set to a fixed provider, so names won't resolve on this phone; the app " +
                "uses IPs instead. To use names, set Private DNS to Automatic in " +
                "Settings › Connections › More › Private DNS.",
        )
    }

    internal val `lambda$-1392358710`: @Composable LazyItemScope.() -> Unit = {
        Hint(
            text = "No devices yet. Add one from the dashboard.",
        )
    }

    /**
     * Null description makes screen readers skip this icon, while the clear icon below is
     * announced.
     */
    internal val `lambda$689792747`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
    }

    internal val `lambda$-531703388`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Clear search")
    }
}
