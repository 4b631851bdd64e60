package io.jssh.app

import android.content.Context
import io.jssh.mobile.MobileClient
import java.io.File

/** Single shared MobileClient, created lazily under the app's files dir. */
object Core {
    @Volatile private var client: MobileClient? = null

    fun get(ctx: Context): MobileClient =
        client ?: synchronized(this) {
            // Checked again under the lock so racing first callers build only one client.
            client ?: run {
                val dir = File(ctx.applicationContext.filesDir, "jssh").absolutePath
                MobileClient(dir).also { client = it }
            }
        }
}
