package io.jssh.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambdas for the sign-in screen. */
object ComposableSingletonsSignInScreen {
    /**
     * RowScope receiver lets this label fill a button's content slot.
     */
    internal val openBrowserAgainLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open the browser again")
    }
}
