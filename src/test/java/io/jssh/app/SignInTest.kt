/*
 * Tests sign-in from a fresh app: the sign-in screen with no account, the device-code flow through
 * a relay, and the error when no relay is running. In the flow, the app shows a code and opens the
 * approval page in a custom tab; the test plays the browser by fetching that page with Relay.open.
 * A second launch then checks that the account was kept.
 */
package io.jssh.app

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = freshApp()

    @Test fun withNoAccountTheAppOpensOnSignIn() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("Sign in")
            rule.onNodeWithText("Your devices, by name, from this phone.").assertExists()
        }
    }

    @Test fun signInShowsTheCodeOpensTheApprovalPageAndLandsOnHome() {
        Relay(Relay.data(listOf(Relay.device("d1", "atlas", true)))).use {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                rule.waitForText("Sign in")
                // The click starts the device-code flow; the code and the custom tab come from the
                // relay started above.
                rule.onNodeWithText("Sign in").performClick()
                rule.waitForText("Code: ", substring = true)
                var tab: Intent? = null
                scenario.onActivity { tab = shadowOf(it).nextStartedActivity }
                assertEquals(Intent.ACTION_VIEW, tab!!.action)
                // The session extra shows that the page was opened as a custom tab rather than as
                // a plain view intent.
                assertTrue(tab!!.hasExtra("android.support.customtabs.extra.SESSION"))
                // Fetching the page approves the code; a 200 means the relay accepted it, and the
                // app then goes on to the home screen.
                assertEquals(200, Relay.open(tab!!.dataString!!))
                rule.waitForText("atlas")
            }
            // The account is stored: the app opens on the home screen again.
            ActivityScenario.launch(MainActivity::class.java).use {
                // A new launch within the same test opens on the home screen, which shows that the
                // account was stored.
                rule.waitForText("atlas")
                rule.onNodeWithText("Sign in").assertDoesNotExist()
            }
        }
    }

    /**
     * No Relay is started here, so the relay URL refuses connections.
     */
    @Test fun aRelayThatDoesNotAnswerShowsTheErrorAndBringsSignInBack() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("Sign in")
            rule.onNodeWithText("Sign in").performClick()
            rule.waitForText("Can't reach the relay", substring = true)
            // After the error, the Sign in button is back so that the user can try again.
            rule.onNodeWithText("Sign in").assertExists()
        }
    }
}
