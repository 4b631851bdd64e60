package io.jssh.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import io.jssh.app.Core
import io.jssh.mobile.SignOut
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Logs out off the main thread, then closes the dialog state and reports the outcome.
internal suspend fun accountSignOut(
    ctx: Context,
    onSignedOut: (SignOut) -> Unit,
    signingOut: MutableState<Boolean>,
    confirm: MutableState<Boolean>,
) {
    // runCatching turns a logout failure into a result, so both dialog flags reset whether logout
    // succeeded or failed.
    val r = withContext(Dispatchers.IO) { runCatching { Core.get(ctx).logout() } }
    signingOut.value = false
    confirm.value = false
    r.onSuccess { onSignedOut(it) }
        .onFailure { Toast.makeText(ctx, "Sign out failed: ${it.message}", Toast.LENGTH_LONG).show() }
}
