/*
 * Mirrors the VPN service's running flag in a Quick Settings tile and toggles the VPN on tap.
 * While the tile is listening, it draws the current value, then collects later changes on the main
 * thread until onStopListening cancels that collector. A tap stops a running VPN, starts it when
 * consent and an account exist, or otherwise opens MainActivity.
 */
package io.jssh.app

import android.app.PendingIntent
import android.content.Intent
import android.net.VpnService
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class JsshTileService : TileService() {
    private var watch: Job? = null

    override fun onStartListening() {
        render(JsshVpnService.running.value)
        watch = CoroutineScope(Dispatchers.Main).launch {
            JsshVpnService.running.collect { render(it) }
        }
    }

    override fun onStopListening() { watch?.cancel(); watch = null }

    /**
     * VpnService.prepare returns null only when VPN consent has already been granted, so the app
     * is opened for the consent flow.
     */
    override fun onClick() {
        if (JsshVpnService.running.value) JsshVpnService.stop(this)
        else if (VpnService.prepare(this) == null && Core.get(this).account() != null) {
            JsshVpnService.start(this)
        } else {
            // needs the VPN consent flow / setup — hand off to the app
            val i = Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pi = PendingIntent.getActivity(
                this, 0, i,
                PendingIntent.FLAG_IMMUTABLE,
            )
            startActivityAndCollapse(pi)
        }
    }

    private fun render(on: Boolean) {
        // When no tile is bound, qsTile is null and nothing is drawn.
        val t = qsTile ?: return
        t.state = if (on) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        t.label = "jssh"
        t.subtitle = if (on) "Connected" else "Off"
        t.updateTile()
    }
}
