package io.jssh.app.ui

import android.content.Context
import io.jssh.app.Core

/**
 * Latest published version, or null on any failure so the update check stays
 * best-effort. Blocks: call off the main thread.
 */
internal fun latestVersionOrNull(context: Context): String? =
    runCatching { Core.get(context).latestVersion() }.getOrNull()
