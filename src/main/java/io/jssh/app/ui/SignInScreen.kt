/*
 * Runs a device-code sign-in from one composable. The button asks the server for a code on a
 * background thread and stores the result in start. That state change starts an effect that opens
 * the approval page and waits on an IO thread. The state values start, error and waiting connect
 * the button, the effect and the layout. On success the Account goes to onSignedIn; on failure the
 * message is kept and start is cleared, which brings back the Sign in button.
 */
package io.jssh.app.ui

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.jssh.app.Core
import io.jssh.mobile.Account
import io.jssh.mobile.LoginStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sign-in uses a device code: the phone shows a code and opens Custom Tabs at
 * the server's approval page, then waits for the approval.
 */
@Composable
fun SignInScreen(onSignedIn: (Account) -> Unit) {
    val context = LocalContext.current
    // start is both the key of the effect below and the switch between the two layouts, so setting
    // it shows the code and begins the wait at once.
    var start by remember { mutableStateOf<LoginStart?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var waiting by remember { mutableStateOf(false) }

    /** Ask the server for a code, off the main thread. */
    fun begin() {
        waiting = true
        error = null
        // The thread writes start, error and waiting directly when the request ends.
        Thread {
            runCatching { Core.get(context).loginStart(null) }
                .onSuccess { start = it }
                .onFailure { error = it.message ?: "failed" }
            // Reset after either outcome, which enables the button again.
            waiting = false
        }.start()
    }

    fun openApproval(url: String) {
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
    }

    // Once a code appears, open the approval page and wait for the approval.
    LaunchedEffect(start) {
        // The effect also runs on first composition and after start is cleared; a null start ends
        // it before opening anything.
        val given = start ?: return@LaunchedEffect
        openApproval(given.verificationUrlComplete)
        withContext(Dispatchers.IO) {
            runCatching { Core.get(context).loginWait() }
        }.onSuccess { onSignedIn(it) }
            .onFailure {
                error = it.message ?: "failed"
                // Clearing start shows the Sign in button again with the error below it, so a new
                // code can be requested.
                start = null
            }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("jssh", style = MaterialTheme.typography.displaySmall)
        Spacer(Modifier.height(8.dp))
        Text(
            "Your devices, by name, from this phone.",
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(32.dp))

        // The local copy lets the compiler smart-cast to non-null in the branch and the click
        // lambda, which it cannot do for the delegated var.
        val given = start
        if (given == null) {
            Button(onClick = { begin() }, enabled = !waiting) {
                Text(if (waiting) "Starting…" else "Sign in")
            }
        } else {
            CircularProgressIndicator()
            Spacer(Modifier.height(16.dp))
            Text("Approve this phone in your browser.", style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(8.dp))
            Text(
                "Code: ${given.userCode}",
                style = MaterialTheme.typography.headlineMedium,
            )
            Spacer(Modifier.height(16.dp))
            // Reopens the same URL; no new code is requested.
            OutlinedButton(onClick = { openApproval(given.verificationUrlComplete) }) {
                Text("Open browser again")
            }
        }
        error?.let {
            Spacer(Modifier.height(16.dp))
            Text(it, color = MaterialTheme.colorScheme.error)
        }
    }
}
