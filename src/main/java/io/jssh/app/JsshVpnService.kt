package io.jssh.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.jssh.mobile.NetOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Puts the phone on the network: establishes the TUN with its 198.18.0.0/15 route
 * and hands its fd to the engine, which serves the devices by name.
 */
class JsshVpnService : VpnService() {

    companion object {
        const val ACTION_START = "io.jssh.app.action.START"
        const val ACTION_STOP = "io.jssh.app.action.STOP"
        private const val CHANNEL = "jssh.network"
        private const val NOTIF_ID = 1
        private const val TAG = "jssh"

        /** We're in the middle of connecting (permission -> establish -> engine up). */
        val connecting = MutableStateFlow(false)

        /** Observed by the UI so the button mirrors reality. */
        val running = MutableStateFlow(false)

        fun start(ctx: Context) {
            // Set before the service starts so the UI shows progress at once; every exit path of
            // startVpn clears it again.
            connecting.value = true
            val intent = Intent(ctx, JsshVpnService::class.java).setAction(ACTION_START)
            try {
                ctx.startForegroundService(intent)
            } catch (e: Exception) {
                // The system may refuse to start the service, e.g. from the background.
                Log.w(TAG, "starting the network service failed", e)
                connecting.value = false
            }
        }

        fun stop(ctx: Context) {
            ctx.startService(Intent(ctx, JsshVpnService::class.java).setAction(ACTION_STOP))
        }
    }

    private var netCallback: ConnectivityManager.NetworkCallback? = null
    private var lastNetwork: Network? = null
    private var lastDns: List<String> = emptyList()
    // We just lost the network we were watching and nothing has replaced it yet.
    private var lostLast = false

    private var scope: CoroutineScope? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
        when (intent?.action) {
            // A restart by the system after START_STICKY delivers a null intent, which lands in
            // the else branch and brings the network back up.
            ACTION_STOP -> { stopVpn(); START_NOT_STICKY }
            else -> { startVpn(); START_STICKY }
        }

    private fun startVpn() {
        // A second START while up only clears the connecting flag that start() set.
        if (running.value) {
            connecting.value = false
            return
        }
        // A service launched with startForegroundService must call startForeground promptly, so
        // this comes before establish and the engine start.
        showForeground("Connecting…")
        val b = Builder()
            .setSession("jssh")
            // A /15 of the reserved benchmarking block — names get fake IPs here,
            // distinct from any real address.
            .addAddress("198.18.0.1", 15)
            .addRoute("198.18.0.0", 15)
            // Queries go to our own listener inside the range.
            .addDnsServer("198.18.0.53")
            .setMtu(1500)
            .setBlocking(false)

        // Keep our own traffic out of the tunnel so it can't loop back through it.
        try { b.addDisallowedApplication(packageName) } catch (_: PackageManager.NameNotFoundException) {}

        val pfd = b.establish()
        if (pfd == null) {
            // null means the consent wasn't granted, or another VPN is active.
            Log.w(TAG, "establish() returned null (consent missing or another VPN active)")
            stopVpn()
            return
        }
        // After detaching, closing or collecting pfd no longer closes the descriptor.
        val fd = pfd.detachFd() // the engine owns the fd from here on

        try {
            Core.get(this).netStart(
                fd,
                NetOptions(
                    "devices.example",
                    "198.18.0.0/15",
                    false,
                    // Resolvers of the real network, never our own 198.18 listener,
                    // and never empty.
                    upstreamDns(),
                ),
            )
        } catch (e: Exception) {
            Log.e(TAG, "net_start failed", e)
            stopVpn()
            return
        }
        // Running becomes true only once the engine has accepted the fd.
        running.value = true
        connecting.value = false
        showForeground("Connected — your devices, by name")
        watchNetwork()
        watchIdle()
    }

    /**
     * Turn the network off after [Prefs.idleOffMinutes] minutes with no sessions,
     * checking every 30 seconds. A limit of 0 or less keeps it on.
     */
    private fun watchIdle() {
        // Kept in a field so stopVpn can cancel the idle loop.
        val s = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope = s
        s.launch {
            while (isActive) {
                delay(30_000)
                val limit = Prefs.idleOffMinutes(this@JsshVpnService)
                if (limit <= 0) continue
                // If the status call fails, this tick is skipped and the next one tries again.
                val st = runCatching { Core.get(this@JsshVpnService).status() }.getOrNull() ?: continue
                // With a limit of 10 this needs no sessions and at least 600 idle seconds; at
                // 30-second ticks the network goes off up to 30 seconds after the limit is
                // reached.
                if (st.sessions == 0u && st.idleSecs.toLong() >= limit * 60L) {
                    Log.i(TAG, "idle for $limit min: turning the network off")
                    withContext(Dispatchers.Main) { stopVpn() }
                    break
                }
            }
        }
    }

    /**
     * Clears all watch state so a later start treats its first network report as the baseline
     * again.
     */
    internal fun stopVpn() {
        netCallback?.let { runCatching {
            getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(it)
        } }
        netCallback = null
        lastNetwork = null
        lastDns = emptyList()
        lostLast = false
        scope?.cancel()
        scope = null
        runCatching { Core.get(this).netStop() }
        running.value = false
        connecting.value = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onRevoke() = stopVpn()
    /**
     * The check avoids a second stop after stopVpn has already run and called stopSelf.
     */
    override fun onDestroy() { if (running.value) stopVpn(); super.onDestroy() }

    /**
     * The resolvers of the network carrying real traffic, falling back to the
     * active network.
     */
    private fun upstreamDns(): List<String> {
        val cm = getSystemService(ConnectivityManager::class.java)
        // The active network is used even when it does not qualify as physical, so resolvers are
        // still found.
        val net = physicalNetwork(cm) ?: cm.activeNetwork
        return dnsOf(net?.let { cm.getLinkProperties(it) })
    }

    /** Real resolvers from a LinkProperties, ours filtered out, with an open fallback. */
    private fun dnsOf(lp: LinkProperties?): List<String> = lp
        ?.dnsServers
        ?.mapNotNull { it.hostAddress }
        ?.filter { it.isNotBlank() && !it.startsWith("198.18.") && !it.startsWith("198.19.") }
        ?.ifEmpty { listOf("1.1.1.1", "8.8.8.8") }
        ?: listOf("1.1.1.1", "8.8.8.8")

    /**
     * A network qualifies only when it can reach the internet and isn't a VPN;
     * without capabilities it doesn't.
     */
    private fun isPhysical(cm: ConnectivityManager, n: Network): Boolean {
        val caps = cm.getNetworkCapabilities(n) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    }

    private fun physicalNetwork(cm: ConnectivityManager): Network? {
        // The active network is preferred when it qualifies; otherwise the first qualifying one is
        // used.
        cm.activeNetwork?.takeIf { isPhysical(cm, it) }?.let { return it }
        return cm.allNetworks.firstOrNull { isPhysical(cm, it) }
    }

    private fun physicalRequest(): NetworkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        .build()

    /**
     * Follows the physical network under the tunnel. On 12+ the OS reports the best
     * matching network; below that every matching network is reported and the
     * callbacks do the filtering.
     */
    private fun watchNetwork() {
        val cm = getSystemService(ConnectivityManager::class.java)
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(net: Network) {
                // Below 12, other networks coming up are ignored unless the current one was just
                // lost.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && lastNetwork != null && lastNetwork != net && !lostLast)
                    return // a second interface coming up changes nothing we route over
                onPhysical(net, cm.getLinkProperties(net))
            }
            override fun onLinkPropertiesChanged(net: Network, lp: LinkProperties) {
                if (net == lastNetwork) onPhysical(net, lp)
            }
            override fun onLost(net: Network) {
                // Losing a network we are not following changes nothing.
                if (net != lastNetwork) return
                Log.i(TAG, "network lost: $net")
                // Lets the next onAvailable switch to a different network even below 12.
                lostLast = true
                // Below 12 nothing hands us the next network, so switch to a surviving
                // physical one ourselves.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    cm.allNetworks.firstOrNull { it != net && isPhysical(cm, it) }
                        ?.let { onPhysical(it, cm.getLinkProperties(it)) }
                }
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) cm.registerBestMatchingNetworkCallback(
                physicalRequest(), cb, Handler(Looper.getMainLooper()),
            ) else cm.registerNetworkCallback(physicalRequest(), cb)
            // Set only after registration succeeds, so stopVpn unregisters only a registered
            // callback.
            netCallback = cb
        } catch (e: Throwable) {
            Log.w(TAG, "network callback not registered", e)
        }
    }

    private fun onPhysical(net: Network, lp: LinkProperties?) {
        val dns = dnsOf(lp)
        // The first report only records a baseline, because netStart already received the
        // resolvers.
        val first = lastNetwork == null
        val changed = !first && net != lastNetwork
        val dnsChanged = !first && dns != lastDns
        lastNetwork = net
        lastDns = dns
        // A network report ends the lost state that allowed switching.
        lostLast = false
        if (first) { Log.i(TAG, "watching network: $net dns=$dns"); return }
        if (!changed && !dnsChanged) return // same network, same resolvers
        Log.i(TAG, "${if (changed) "network changed" else "resolvers changed"}: $net dns=$dns")
        // Off the main thread: the engine call may block.
        // Tell the engine whether the network itself changed or only its resolvers.
        Thread {
            runCatching {
                val dropped = Core.get(this).networkChanged(dns, changed)
                if (changed) Log.i(TAG, "dropped $dropped session(s) for the new network")
            }.onFailure { Log.w(TAG, "network_changed failed", it) }
        }.start()
    }

    private fun showForeground(text: String) {
        val nm = getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.notif_channel), NotificationManager.IMPORTANCE_LOW)
        )
        // Distinct request codes 0 and 1 keep the open and stop intents from replacing each other.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val stop = PendingIntent.getService(
            this, 1, Intent(this, JsshVpnService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = Notification.Builder(this, CHANNEL)
            .setSmallIcon(if (running.value) R.drawable.ic_disc else R.drawable.ic_ring)
            .setContentTitle("jssh")
            .setContentText(text)
            .setContentIntent(open)
            .addAction(Notification.Action.Builder(null, "Disconnect", stop).build())
            .setOngoing(true)
            .build()
        // From 14 on, startForeground must name a foreground service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIF_ID, notification)
        }
    }
}
