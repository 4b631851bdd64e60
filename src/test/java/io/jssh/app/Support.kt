package io.jssh.app

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What each test of the app starts from: a fresh core under this test's files, the network off. */
fun freshApp(): Application {
    Core::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, null)
    JsshVpnService.running.value = false
    JsshVpnService.connecting.value = false
    ShadowVpnBuilder.asked.clear()
    ShadowTile.collapsedTo = null
    return ApplicationProvider.getApplicationContext()
}

/** Signs in through the core as the sign-in screen does, approving the code as the browser would. */
fun signIn(app: Application) {
    val core = Core.get(app)
    Relay.open(core.loginStart(null).verificationUrlComplete)
    core.loginWait()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Signs in and opens the app. */
fun launchSignedIn(app: Application): ActivityScenario<MainActivity> {
    signIn(app)
    return ActivityScenario.launch(MainActivity::class.java)
}

fun clipboardText(app: Application): String? =
    app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()

/** Starts the service that the app asked the system for, or hands it the next intent once it runs. */
fun deliverServiceIntent(app: Application, running: JsshVpnService? = null): JsshVpnService {
    val intent = shadowOf(app).nextStartedService ?: error("no service intent")
    if (running != null) return running.also { it.onStartCommand(intent, 0, 2) }
    return Robolectric.buildService(JsshVpnService::class.java, intent).create().startCommand(0, 1).get()
}
