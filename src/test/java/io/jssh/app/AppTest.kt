package io.jssh.app

import android.app.Application
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider

/** What each test of the app starts from: a fresh core under this test's files, the network off. */
fun freshApp(): Application {
    Core::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, null)
    JsshVpnService.running.value = false
    JsshVpnService.connecting.value = false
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
