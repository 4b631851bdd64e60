package io.jssh.app

import android.app.PendingIntent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.service.quicksettings.TileService
import com.sun.jna.Library
import com.sun.jna.Native
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowTileService
import java.io.FileDescriptor

// The device's part that Robolectric lacks (see ../shared/android-build/NOTES.md): a VPN builder
// that records what the app asks for and hands out a real descriptor, and a tile that can collapse
// into a PendingIntent.

interface LibC : Library {
    fun socketpair(domain: Int, type: Int, protocol: Int, sv: IntArray): Int
    fun fcntl(fd: Int, cmd: Int): Int
    fun close(fd: Int): Int

    companion object {
        val C: LibC = Native.load("c", LibC::class.java)
        /** Whether a descriptor is still open (fcntl F_GETFD). */
        fun isOpen(fd: Int) = C.fcntl(fd, 1) != -1
    }
}

/** A descriptor that the host JVM can't detach through Android's FileDescriptor internals. */
class TunDescriptor(private val fd: Int) : ParcelFileDescriptor(FileDescriptor()) {
    override fun getFd() = fd
    override fun detachFd() = fd
}

@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject lateinit var real: VpnService.Builder

    @Implementation fun addAddress(address: String, prefixLength: Int) = ask("address $address/$prefixLength")
    @Implementation fun addRoute(address: String, prefixLength: Int) = ask("route $address/$prefixLength")
    @Implementation fun addDnsServer(address: String) = ask("dns $address")
    @Implementation fun addDisallowedApplication(packageName: String) = ask("disallow $packageName")

    /** One end of a fresh socket pair (AF_UNIX, SOCK_DGRAM) stands for the TUN device. */
    @Implementation fun establish(): ParcelFileDescriptor {
        val sv = IntArray(2)
        check(LibC.C.socketpair(1, 2, 0, sv) == 0)
        tun = sv[0]
        LibC.C.close(sv[1])
        return TunDescriptor(sv[0])
    }

    private fun ask(what: String): VpnService.Builder = real.also { asked += what }

    companion object {
        val asked = mutableListOf<String>()
        var tun = -1
    }
}

@Implements(TileService::class)
class ShadowTile : ShadowTileService() {
    @Implementation fun startActivityAndCollapse(pendingIntent: PendingIntent) {
        collapsedTo = pendingIntent
    }

    companion object {
        var collapsedTo: PendingIntent? = null
    }
}
