/*
 * Tests the home screen's device list, a single device's sheet and the update offer, each against
 * a Relay process whose JSON comes from Relay.device and Relay.data. The small fleet mixes online
 * and offline devices with tags and services, so one list covers the online and offline sections,
 * search, and the sheet's service rows. A larger fleet switches the screen to tag groups, which
 * open into a scoped list. The network tests set the VPN consent through ShadowVpnService and hand
 * the service intent over with deliverServiceIntent before any probe can run. Clipboard, Prefs and
 * started activities are read directly to check what each click did.
 */
package io.jssh.app

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 3, 4 and 11: the devices, one device's sheet, and an update. */
@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = freshApp()
    /**
     * The services JSON for atlas alone: an ssh service on port 22 and an http service on port
     * 3000, which the sheet lists under SSH and Web.
     */
    private val ssh = """[{"name": "ssh", "kind": "ssh", "port": 22}, {"name": "grafana", "kind": "http", "port": 3000}]"""
    /**
     * boreas is the only offline device; the ids also fix the last part of each IP (d2 gives .2).
     */
    private val small = listOf(
        Relay.device("d1", "atlas", true, listOf("home"), ssh),
        Relay.device("d2", "boreas", false, listOf("lab")),
        Relay.device("d3", "ceres", true),
    )


    @Test fun aSmallFleetReadsAsOnlineAndOfflineAndAQueryNarrowsIt() {
        Relay(Relay.data(small)).use {
            launchSignedIn(app).use {
                rule.waitForText("atlas")
                rule.onNodeWithText("Online").assertExists()
                rule.onNodeWithText("Offline").assertExists()
                // An offline row shows its platform, its IP and how long ago it was last seen; the
                // one hour comes from last_seen_ms in Relay.device.
                rule.onNodeWithText("linux · 100.64.0.2 · seen 1 h ago").assertExists() // boreas' rowDetail
                // The upper-case query CER still finds ceres, so matching ignores case.
                rule.onNode(hasSetTextAction()).performTextInput("CER")
                // The test waits until atlas has left the tree rather than asserting at once,
                // because the filter may take a frame to apply.
                rule.waitUntil { rule.onAllNodes(hasText("atlas")).fetchSemanticsNodes().isEmpty() }
                rule.onNodeWithText("ceres").assertExists()
                rule.onNodeWithText("boreas").assertDoesNotExist()
                rule.onNodeWithContentDescription("Clear search").performClick()
                rule.waitForText("boreas")
            }
        }
    }

    @Test fun aLargeFleetGroupsByTagAndATagOpensItsScope() {
        // Worked fleet: even ids are online; node1 to node6 are tagged lab, node7 to node10 are
        // tagged home, and node11 to node14 have no tag. A fleet this size is shown as tag groups,
        // so no device row such as node1 is visible until a group is opened.
        val fleet = (1..14).map { Relay.device("d$it", "node$it", it % 2 == 0, if (it <= 6) listOf("lab") else if (it <= 10) listOf("home") else emptyList()) }
        Relay(Relay.data(fleet)).use {
            launchSignedIn(app).use {
                rule.waitForText("lab")
                rule.onNodeWithText("home").assertExists()
                rule.onNodeWithText("Untagged").assertExists()
                // This is lab's count: of node1 to node6, only node2, node4 and node6 have even
                // ids, so 3 of 6 are online.
                rule.onNodeWithText("3 of 6 online").assertExists()
                rule.onNodeWithText("node1").assertDoesNotExist()
                rule.onNodeWithText("lab").performClick()
                rule.waitForText("node1")
                // node7 is tagged home, so it stays out of the lab scope.
                rule.onNodeWithText("node7").assertDoesNotExist()
                rule.onNodeWithContentDescription("Back").performClick()
                rule.waitUntil { rule.onAllNodes(hasText("node1")).fetchSemanticsNodes().isEmpty() }
                rule.onNodeWithText("Untagged").performClick()
                // The untagged scope holds node11 to node14; node1, being in lab, must not appear.
                rule.waitForText("node14")
                rule.onNodeWithText("node1").assertDoesNotExist()
            }
        }
    }

    @Test fun aFailedRefreshKeepsTheLastList() {
        val relay = Relay(Relay.data(small))
        launchSignedIn(app).use {
            rule.waitForText("atlas")
            // Closing the relay makes the next refresh, reached after 16 s of test clock, fail.
            relay.close()
            rule.mainClock.advanceTimeBy(16_000)
            rule.waitForText("Couldn't refresh the devices", substring = true)
            rule.onNodeWithText("atlas").assertExists()
            // A failed refresh keeps the last list and the signed-in state; it does not fall back
            // to the sign-in screen.
            rule.onNodeWithText("Sign in").assertDoesNotExist()
        }
    }

    @Test fun noDevicesShowsTheHint() {
        Relay(Relay.data(emptyList())).use {
            launchSignedIn(app).use { rule.waitForText("No devices yet. Add one from the dashboard.") }
        }
    }

    @Test fun aRowOpensItsSheetWithDetailServicesCopyPinAndDashboard() {
        Relay(Relay.data(small)).use {
            launchSignedIn(app).use { scenario ->
                rule.waitForText("atlas")
                rule.onNodeWithText("atlas").performClick()
                rule.waitForText("SSH")
                // For an online device the sheet's detail line shows its platform, its tag and
                // that it is online now.
                rule.onNodeWithText("linux · home · online now").assertExists() // deviceDetail
                rule.onNodeWithText("ssh · 22").assertExists()
                rule.onNodeWithText("Web").assertExists()
                // With the network off, the Web service can't be opened, and the sheet says why.
                rule.onNodeWithText("Turn the network on to reach it.").assertExists()
                rule.onNodeWithContentDescription("Copy ssh").performClick()
                assertEquals("ssh atlas.mesh.example", clipboardText(app))
                // Copying the ssh command counts as using the device, so atlas is added to the
                // recent list.
                assertEquals(listOf("atlas"), Prefs.recent(app)) // a copy is a use
                rule.onNodeWithText("Pin").performClick()
                rule.waitForText("Pinned")
                assertEquals(listOf("atlas"), Prefs.pinned(app))
                rule.onNodeWithText("Open in dashboard").performClick()
                scenario.onActivity {
                    val open = shadowOf(it).nextStartedActivity
                    // The dashboard link is the relay URL read from JSSH_RELAY plus the path that
                    // ends in the device id, here d1.
                    assertEquals("${System.getenv("JSSH_RELAY")}/app/devices/d1", open.dataString)
                }
            }
        }
    }

    @Test fun withTheNetworkOnTestShowsTheProbeAnswerAndAnOfflineDeviceSaysWhy() {
        Relay(Relay.data(small)).use {
            launchSignedIn(app).use {
                rule.waitForText("atlas")
                // A null prepare result means VPN consent was given earlier, so turning the
                // network on starts no consent activity.
                org.robolectric.shadows.ShadowVpnService.setPrepareResult(null)
                rule.onNodeWithText("Turn the network on").performClick()
                deliverServiceIntent(app)
                rule.waitForText("Turn the network off")
                rule.onNodeWithText("boreas").performClick()
                rule.waitForText("Offline, last seen 1 h ago: it can't be reached until it's back.")
                // An offline device's sheet has no Test button.
                rule.onNodeWithText("Test").assertDoesNotExist()
                Espresso.pressBack()
                // Back closes the sheet; the test waits for the sheet's dashboard button to leave
                // the tree before opening the next row.
                rule.waitUntil { rule.onAllNodes(hasText("Open in dashboard")).fetchSemanticsNodes().isEmpty() }
                rule.onNodeWithText("atlas").performClick()
                rule.waitForText("SSH")
                // atlas has two services, so there are two Open buttons; with the network on, the
                // first must be enabled.
                rule.onAllNodesWithText("Open").assertCountEquals(2).onFirst().assertIsEnabled()
                rule.onNodeWithText("Test").performClick()
                // The probe answers with a toast, and the main looper is idled on each poll so
                // that the toast can be posted.
                rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() == "atlas answers on port 22" }
                Espresso.pressBack()
                rule.waitUntil { rule.onAllNodes(hasText("Open in dashboard")).fetchSemanticsNodes().isEmpty() }
                rule.onNodeWithText("ceres").performClick()
                rule.onNodeWithText("Test").performClick()
                // ceres lists no services, yet it is still probed on port 22, and the toast
                // reports no answer.
                rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() == "ceres doesn't answer on port 22" }
                Espresso.pressBack()
                rule.mainClock.advanceTimeBy(16_000)
                // After the next refresh, the row for ceres carries the probe marker.
                rule.waitForText("ceres · probe")
            }
        }
    }

    @Test fun aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // A latest version in the relay data makes the relay offer the sample update file.
        Relay(Relay.data(small, latest = "0.2.70")).use {
            launchSignedIn(app).use { scenario ->
                rule.waitForText("Version 0.2.70 is available", substring = true)
                rule.onNodeWithText("Update").performClick()
                var install: Intent? = null
                rule.waitUntil(10_000) {
                    // nextStartedActivity removes each intent as it is read, so the last non-null
                    // intent is kept across polls until a view intent turns up.
                    scenario.onActivity { install = shadowOf(app).nextStartedActivity ?: install }
                    install?.action == Intent.ACTION_VIEW
                }
                assertEquals(Intent.ACTION_VIEW, install!!.action)
                assertEquals("application/vnd.android.package-archive", install!!.type)
                // The installer is given a content URI under the app's own authority, not a file
                // path.
                assertEquals("content://io.jssh.app.files/updates/jssh-0.2.70.apk", install!!.dataString)
                // The downloaded file is the relay's sample update, copied into updates/ in the
                // app's files directory.
                assertTrue(File(app.filesDir, "updates/jssh-0.2.70.apk").readText().startsWith("placeholder update"))
            }
        }
    }

    @Test fun theSameVersionOffersNothing() {
        // When the offered version equals the one the app is running, no update is offered.
        Relay(Relay.data(small, latest = BuildConfig.VERSION_NAME)).use {
            launchSignedIn(app).use {
                rule.waitForText("atlas")
                rule.onNodeWithText("is available", substring = true).assertDoesNotExist()
            }
        }
    }
}
