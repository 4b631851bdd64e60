/*
 * Holds the sign-out flow's fixed text as composable lambdas: a confirm label, a cancel label, a
 * confirmation title and body, and a second title and body for when sign-out took effect only on
 * this phone. Each is a val on an object, so its lambda is created once and the same instance is
 * reused on every recomposition.
 */
package io.jssh.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambdas for the account sheet and its sign-out dialogs. */
object ComposableSingletonsAccountSheet {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, and the label takes
     * its color from `problem`.
     */
    internal val signOutLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Sign out", color = problem)
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val signOutTitle: @Composable () -> Unit = {
        Text(text = "Sign out?")
    }

    internal val signOutText: @Composable () -> Unit = {
        Text(
            text = "This phone's token is revoked on the relay and the network turns off. " +
                "You can sign in again any time."
        )
    }

    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val openDashboardLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open dashboard")
    }

    internal val signedOutLocallyTitle: @Composable () -> Unit = {
        Text(text = "Signed out on this phone only")
    }

    internal val signedOutLocallyText: @Composable () -> Unit = {
        Text(
            text = "The relay didn't answer, so the token still works until you revoke it from the dashboard (My account).",
        )
    }
}
