package io.jssh.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambdas for the account sheet and its sign-out dialogs. */
object `ComposableSingletons$AccountSheetKt` {
    /**
     * RowScope receiver lets this fill a button's content slot; only this label takes the problem
     * color, Cancel keeps the default.
     */
    internal val `lambda$-2140388952`: @Composable RowScope.() -> Unit = {
        Text(text = "Sign out", color = problem)
    }

    internal val `lambda$2077945037`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val `lambda$-559582872`: @Composable () -> Unit = {
        Text(text = "Sign out?")
    }

    internal val `lambda$666662919`: @Composable () -> Unit = {
        Text(
            text = "This phone's token is revoked on the relay and the network turns off. " +
                "You can sign in again any time."
        )
    }

    internal val `lambda$1704164179`: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val `lambda$-437696299`: @Composable RowScope.() -> Unit = {
        Text(text = "Open dashboard")
    }

    internal val `lambda$774084378`: @Composable () -> Unit = {
        Text(text = "Signed out on this phone only")
    }

    /**
     * Says the token still works until revoked from the dashboard, unlike the earlier body that
     * says the relay revokes it.
     */
    internal val `lambda$1850637787`: @Composable () -> Unit = {
        Text(
            text = "The relay didn't answer, so the token still works until you revoke it from the dashboard (My account).",
        )
    }
}
