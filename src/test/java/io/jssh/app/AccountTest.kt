/*
 * Tests the account sheet and signing out under Robolectric, with a relay process built from
 * Relay.data and serving one online device. Each test launches the app signed in and waits for
 * that device's name before acting, so a relay must already be running for the list to load.
 * confirmSignOut holds the clicks that every sign-out path shares. The tests check what the app
 * keeps (the idle choice, the pinned and recent lists, the account) and what the relay does with
 * the old token. Closing the relay partway through a test is how the unreachable cases are set up.
 */
package io.jssh.app

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URI

/** Jobs 9 and 10: the account sheet and signing out. */
@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = freshApp()
    /**
     * One online device named atlas is enough: every test waits for that name as its sign that the
     * home screen has loaded.
     */
    private val data = Relay.data(listOf(Relay.device("d1", "atlas", true)))

    private fun confirmSignOut() {
        rule.onNodeWithContentDescription("Account").performClick()
        rule.waitForText("Sign out")
        rule.onNodeWithText("Sign out").performClick()
        rule.waitForText("Sign out of jssh?")
        // The dialog's confirm button, drawn over the sheet's own Sign out.
        rule.onAllNodesWithText("Sign out").onLast().performClick()
    }

    @Test fun theSheetShowsTheAccountStoresTheIdleChoiceOpensTheDashboardAndCopiesTheLog() {
        Relay(data).use { relay ->
            launchSignedIn(app).use { scenario ->
                rule.waitForText("atlas")
                rule.onNodeWithContentDescription("Account").performClick()
                rule.waitForText("ada@example.org")
                rule.onNodeWithText(relay.url).assertExists()
                rule.onNodeWithText("Example Labs").assertExists()
                rule.onNodeWithText("admin").assertExists()
                rule.onNodeWithText("Team plan").assertExists()
                rule.onNodeWithText("After 10 min idle").performClick()
                // The idle choice is asserted right after the click, with no wait, so the value
                // must be stored synchronously.
                assertEquals(10, Prefs.idleOffMinutes(app))
                rule.onNodeWithText("Open dashboard").performClick()
                scenario.onActivity { assertEquals("${relay.url}/app", shadowOf(app).nextStartedActivity.dataString) }
                rule.onNodeWithText("Copy log").performClick()
                // The clipboard is polled for up to 10 s rather than checked once, so a copy that
                // lands late still passes.
                rule.waitUntil(10_000) { clipboardText(app)?.contains("signed in") == true }
            }
        }
    }

    @Test fun signOutRevokesTheTokenAndClearsPinnedAndRecent() {
        Relay(data).use { relay ->
            launchSignedIn(app).use {
                rule.waitForText("atlas")
                // The bearer token is read from the account file's token= line before signing out,
                // so it can be replayed against the relay afterwards.
                val token = File(app.filesDir, "jssh/account").readLines().first { it.startsWith("token=") }.removePrefix("token=")
                Prefs.setPinned(app, listOf("atlas"))
                Prefs.setRecent(app, listOf("atlas"))
                confirmSignOut()
                rule.waitForText("Sign in")
                // When the relay answers, sign-out shows no notice; the notice appears only in the
                // two tests below, where the relay is closed or no longer knows the token.
                rule.onNodeWithText("You're signed out of jssh").assertDoesNotExist()
                assertEquals(emptyList<String>(), Prefs.pinned(app) + Prefs.recent(app))
                val refused = (URI("${relay.url}/account").toURL().openConnection() as HttpURLConnection).run {
                    setRequestProperty("Authorization", "Bearer $token")
                    responseCode
                }
                // A 401 for the old token shows that the relay itself revoked it, not just that
                // the phone forgot it.
                assertEquals(401, refused)
            }
        }
    }

    @Test fun aRelayThatDoesNotAnswerSignsOutOnThisPhoneOnly() {
        val relay = Relay(data)
        launchSignedIn(app).use {
            rule.waitForText("atlas")
            // The relay is closed before signing out, so the revoke call can't reach it; the
            // account must still be dropped on the phone.
            relay.close()
            confirmSignOut()
            rule.waitForText("You're signed out of jssh")
            rule.onNodeWithText("OK").performClick()
            rule.waitForText("Sign in")
            assertTrue(Core.get(app).account() == null)
        }
    }

    @Test fun aTokenThatTheRelayEndedSignsOutAtTheNextRefresh() {
        Relay(data).use { first ->
            launchSignedIn(app).use {
                rule.waitForText("atlas")
                first.close()
                // A new relay knows no token: the one this phone holds is refused.
                Relay(data).use {
                    // Sixteen seconds of test clock let a periodic refresh run against the new
                    // relay, which refuses the old token and so signs the phone out.
                    rule.mainClock.advanceTimeBy(16_000)
                    rule.waitForText("You're signed out of jssh")
                    rule.onNodeWithText("Sign in").assertExists()
                }
            }
        }
    }
}
