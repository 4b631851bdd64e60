/*
 * Tests the VPN service, the quick settings tile, idle auto-off and network changes, using the
 * ShadowVpnBuilder and ShadowTile shadows together with real socket descriptors. A start goes
 * through JsshVpnService.start or a UI click, and the test hands the queued intent to the service
 * with deliverServiceIntent. The test then checks JsshVpnService.running and connecting, the
 * core's status, and the lines the core writes to its log. ShadowVpnBuilder.asked and tun are
 * shared between tests and record what the app asked the builder for. waitFor polls in real time
 * for the idle and network-callback tests, whose work runs on the service's own threads.
 */
package io.jssh.app

import android.app.Activity
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.os.Looper
import android.service.quicksettings.Tile
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress

/** Jobs 5 to 8: the network on and off, the tile, idle auto-off and network changes. */
@RunWith(AndroidJUnit4::class)
class NetworkTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = freshApp()
    private val cm = app.getSystemService(ConnectivityManager::class.java)
    /**
     * This is a getter, so every use calls Core.get(app) again instead of keeping one instance.
     */
    private val core get() = Core.get(app)

    /**
     * Builds link properties whose DNS servers are the given addresses, in the order given.
     */
    private fun resolvers(vararg dns: String) = LinkProperties().apply { dns.forEach { addDnsServer(InetAddress.getByName(it)) } }

    /** Waits in real time, running the main looper, as the service's own threads post to it. */
    private fun waitFor(seconds: Int, what: () -> Boolean) {
        // Once the deadline passes, check fails the test with the timeout message. Each round
        // idles the looper and then sleeps 200 ms, so a wait can overrun the condition by up to
        // one round.
        val until = System.currentTimeMillis() + seconds * 1000L
        while (!what()) {
            check(System.currentTimeMillis() < until) { "not within $seconds s" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
        }
    }

    @Test fun connectAsksConsentStartsTheTunnelAndDisconnectStopsItAll() {
        // The first and third resolvers lie inside the range that the tunnel claims, so the log
        // line below shows only the middle one as the upstream DNS.
        shadowOf(cm).setLinkProperties(cm.activeNetwork, resolvers("198.18.0.53", "9.9.9.9", "198.19.1.1"))
        Relay(Relay.data(listOf(Relay.device("d1", "atlas", true)))).use {
            launchSignedIn(app).use { scenario ->
                rule.waitForText("atlas")
                rule.onNodeWithText("Turn the network on").performClick()
                // connecting turns true on the click itself, before consent has been answered.
                assertTrue(JsshVpnService.connecting.value)
                scenario.onActivity {
                    // Consent is answered with OK by hand, through the result of the activity that
                    // was started for it.
                    val consent = shadowOf(it).nextStartedActivityForResult
                    shadowOf(it).receiveResult(consent.intent, Activity.RESULT_OK, null)
                }
                val svc = deliverServiceIntent(app)
                assertTrue(JsshVpnService.running.value)
                assertFalse(JsshVpnService.connecting.value)
                // ShadowVpnBuilder records each builder call in the order it was made.
                assertEquals(
                    listOf("address 198.18.0.1/15", "route 198.18.0.0/15", "dns 198.18.0.53", "disallow io.jssh.app"),
                    ShadowVpnBuilder.asked,
                )
                val tun = ShadowVpnBuilder.tun
                assertTrue(core.status().up)
                // The core's last log line must name the descriptor that the shadow's socket pair
                // handed out, which ties the core to the same tunnel.
                assertTrue(core.logTail(1u).endsWith("net start fd=$tun domain=devices.example range=198.18.0.0/15 ipv6=false dns=9.9.9.9"))
                val notification = shadowOf(svc).lastForegroundNotification
                assertEquals("Connected — your devices, by name", shadowOf(notification).contentText)
                rule.waitForText("Turn the network off")
                rule.onNodeWithText("On, no open sessions · devices answer as <name>.mesh.example").assertExists()

                // The notification's Disconnect action is fired by giving its saved intent
                // straight to onStartCommand on the running service.
                val disconnect = notification.actions.single { it.title == "Disconnect" }
                shadowOf(app).nextStartedService // the notification's action goes to the running service
                svc.onStartCommand(shadowOf(disconnect.actionIntent).savedIntent, 0, 2)
                assertFalse(JsshVpnService.running.value)
                assertFalse(core.status().up)
                // The tunnel descriptor must be closed, which is checked with fcntl on the real
                // descriptor.
                assertFalse(LibC.isOpen(tun))
                assertTrue(shadowOf(svc).isForegroundStopped)
                assertTrue(shadowOf(svc).isStoppedBySelf)
                rule.waitForText("Turn the network on")
            }
        }
    }

    @Test fun consentDeclinedLeavesConnectingFalse() {
        Relay(Relay.data(emptyList())).use {
            launchSignedIn(app).use { scenario ->
                rule.waitForText("Turn the network on")
                rule.onNodeWithText("Turn the network on").performClick()
                scenario.onActivity {
                    val consent = shadowOf(it).nextStartedActivityForResult
                    shadowOf(it).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
                }
                assertFalse(JsshVpnService.connecting.value)
                // When consent is declined, no service is started.
                assertEquals(null, shadowOf(app).nextStartedService)
                rule.onNodeWithText("Turn the network on").assertExists()
            }
        }
    }

    @Test fun withNoResolversTheFallbackIsUsedAndASecondStartChangesNothing() {
        // The only resolver lies inside the tunnel range, so none is left and the core falls back
        // to its two default resolvers.
        shadowOf(cm).setLinkProperties(cm.activeNetwork, resolvers("198.18.0.53"))
        JsshVpnService.start(app)
        val svc = deliverServiceIntent(app)
        assertTrue(core.logTail(1u).endsWith("dns=1.1.1.1,8.8.8.8"))
        JsshVpnService.start(app)
        // A second start is delivered to the same service instance and must not start the network
        // again: the log holds exactly one net start line.
        deliverServiceIntent(app, svc)
        assertTrue(JsshVpnService.running.value)
        assertFalse(JsshVpnService.connecting.value)
        assertEquals(1, core.logTail(100u).lines().count { "net start" in it })
        JsshVpnService.stop(app)
        deliverServiceIntent(app, svc)
        assertFalse(JsshVpnService.running.value)
        assertFalse(core.status().up)
    }

    @Test fun theTileShowsTheStateAndTurnsTheNetworkOnAndOff() {
        Relay(Relay.data(emptyList())).use {
            ShadowVpnService.setPrepareResult(null) // consent given before
            val tile = Robolectric.buildService(JsshTileService::class.java).create().get()
            tile.onStartListening()
            assertEquals("Off", tile.qsTile.subtitle)
            assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

            tile.onClick() // no account yet: the app opens
            // ShadowTile catches the PendingIntent that the tile collapses into, and its saved
            // intent names MainActivity.
            assertEquals(MainActivity::class.java.name, shadowOf(ShadowTile.collapsedTo).savedIntent.component?.className)
            assertEquals(null, shadowOf(app).nextStartedService)

            signIn(app)
            tile.onClick()
            val svc = deliverServiceIntent(app)
            // The new state reaches the tile through the main looper, so the looper is idled
            // before the subtitle is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Connected", tile.qsTile.subtitle)
            assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)

            tile.onClick()
            deliverServiceIntent(app, svc)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Off", tile.qsTile.subtitle)
            tile.onStopListening()
        }
    }

    @Test fun idleAutoOffTurnsTheNetworkOffAfterTheChosenMinutes() {
        // This test starts no relay; the service is started directly, without the UI.
        JsshVpnService.start(app)
        deliverServiceIntent(app)
        // Never: a minute idle with a tick past it keeps the network on.
        waitFor(70) { core.status().idleSecs >= 61u }
        // The default idle setting is never, so the network is still on after 61 s idle with no
        // open sessions.
        assertTrue(JsshVpnService.running.value)
        assertEquals(0u, core.status().sessions)
        // One minute: the next tick turns it off.
        Prefs.setIdleOffMinutes(app, 1)
        // The new setting applies without a restart: within 40 s, a tick turns the network off.
        waitFor(40) { !JsshVpnService.running.value }
        assertFalse(core.status().up)
    }

    @Test fun changedResolversOrANewNetworkReachTheCore() {
        JsshVpnService.start(app)
        deliverServiceIntent(app)
        // The service registers exactly one network callback, and single() fails the test
        // otherwise.
        val callback = shadowOf(cm).networkCallbacks.single()
        val wifi = ShadowNetwork.newInstance(101)
        val cell = ShadowNetwork.newInstance(102)
        fun changes() = core.logTail(100u).lines().filter { "network changed" in it }

        callback.onAvailable(wifi.also { shadowOf(cm).setLinkProperties(it, resolvers("9.9.9.9")) }) // the baseline
        callback.onLinkPropertiesChanged(wifi, resolvers("9.9.9.9")) // same network, same resolvers
        // Only an actual change of resolvers is logged: one line, with reset=false because the
        // network stays the same.
        callback.onLinkPropertiesChanged(wifi, resolvers("9.9.9.10"))
        waitFor(5) { changes().size == 1 }
        assertTrue(changes()[0].endsWith("-> 9.9.9.10 reset=false"))

        // A different network with new resolvers is logged with reset=true.
        shadowOf(cm).setLinkProperties(cell, resolvers("8.8.4.4"))
        callback.onAvailable(cell)
        waitFor(5) { changes().size == 2 }
        assertTrue(changes()[1].endsWith("9.9.9.10 -> 8.8.4.4 reset=true"))
    }
}
