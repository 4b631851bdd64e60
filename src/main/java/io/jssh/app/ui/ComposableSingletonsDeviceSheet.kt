/*
 * Keeps the device sheet's copy icons and action labels as composable lambdas, built once on an
 * object and reused on every recomposition. The two copy icons draw the same glyph at 16 dp and
 * differ only in contentDescription, which gives each its own spoken label for accessibility
 * services.
 */
package io.jssh.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared composable lambdas for the device sheet. */
object ComposableSingletonsDeviceSheet {
    internal val copyHostnameIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ContentCopy,
            contentDescription = "Copy hostname",
            modifier = Modifier.size(16.dp),
        )
    }

    internal val copyIpIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ContentCopy,
            contentDescription = "Copy IP",
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * These labels take a RowScope receiver, so they fit directly into a Material 3 button's
     * content slot.
     */
    internal val openLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open")
    }

    internal val testConnectionLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Test connection")
    }

    internal val showInDashboardLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Show in dashboard")
    }
}
