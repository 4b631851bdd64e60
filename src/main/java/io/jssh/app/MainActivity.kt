/*
 * Runs the app's single screen: it loads the account off the main thread, then shows either
 * sign-in or the home screen, and drives the network service through its shared connecting and
 * running flows. Connecting first asks VpnService.prepare for consent. A non-null intent means the
 * system dialog must be shown, and its result either starts the service or clears the connecting
 * flag. Changing account stops the service, wipes the pinned and recent lists, and returns to
 * sign-in.
 */
package io.jssh.app

import android.Manifest
import android.app.Activity
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import io.jssh.app.ui.HomeScreen
import io.jssh.app.ui.SignInScreen
import io.jssh.app.ui.SignedOutLocallyDialog
import io.jssh.mobile.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { JsshTheme { JsshApp() } }
    }
}

/**
 * Follows the system dark setting; only the dark scheme overrides the background, and the Surface
 * fills with that background so every screen draws on it.
 */
@Composable
private fun JsshTheme(content: @Composable () -> Unit) {
    val scheme = if (isSystemInDarkTheme()) {
        darkColorScheme(primary = Color(0xff34d399), background = Color(0xff0b1220))
    } else {
        lightColorScheme(primary = Color(0xff059669))
    }
    MaterialTheme(colorScheme = scheme) { Surface(color = MaterialTheme.colorScheme.background) { content() } }
}

@Composable
private fun JsshApp() {
    val ctx = LocalContext.current
    var account by remember { mutableStateOf<Account?>(null) }
    // Stays false until the account lookup returns, and nothing renders before then, so a
    // signed-in user never briefly sees the sign-in screen.
    var loaded by remember { mutableStateOf(false) }
    // Relay of an account that was signed out on this device only; shows the dialog while set.
    var signedOutRelay by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // The core lookup runs on the IO dispatcher; a null result means there is no account and
        // leads to sign-in.
        account = withContext(Dispatchers.IO) { Core.get(ctx).account() }
        loaded = true
    }

    // Ask for POST_NOTIFICATIONS on Android 13+.
    val notifPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Runs once when the app enters composition; the result callback is empty, so denying
    // notifications does not block connecting.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notifPerm.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    // Any result other than RESULT_OK, such as a denial or back press, clears the connecting flag
    // that was set before the consent dialog opened.
    val vpnPerm = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            JsshVpnService.start(ctx)
        } else {
            JsshVpnService.connecting.value = false
        }
    }

    // Collecting these flows recomposes the screen whenever the service changes state, including
    // when it stops itself after idling.
    val connected by JsshVpnService.running.collectAsState()
    val connecting by JsshVpnService.connecting.collectAsState()

    // The launchers and flow collectors above are set up before this return, so they are
    // remembered on every composition, even while loading.
    if (!loaded) return
    val a = account
    if (a == null) {
        SignInScreen { account = it }
    } else {
        HomeScreen(
            account = a,
            connected = connected,
            connecting = connecting,
            onConnect = {
                val consent = VpnService.prepare(ctx)
                if (consent != null) {
                    // Marks the app as connecting while the consent dialog is open; the other
                    // branch gets the same flag from start().
                    JsshVpnService.connecting.value = true
                    vpnPerm.launch(consent)
                } else {
                    JsshVpnService.start(ctx)
                }
            },
            onDisconnect = { JsshVpnService.stop(ctx) },
            onAccountChanged = { out ->
                JsshVpnService.stop(ctx)
                // Clear the pinned and recent entries so they don't carry over to the next account.
                Prefs.setPinned(ctx, emptyList())
                Prefs.setRecent(ctx, emptyList())
                // A sign-out that did not revoke the node only left on this device,
                // so show a dialog saying so. A clean revoke needs no dialog.
                if (!out.revoked) signedOutRelay = a.relay
                account = null
            },
        )
    }

    // Drawn over either screen while a relay is set; dismissing it clears the value.
    signedOutRelay?.let { relay ->
        SignedOutLocallyDialog(relay = relay, onDismiss = { signedOutRelay = null })
    }
}
