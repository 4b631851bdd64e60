package io.jssh.app.ui

import android.content.Context
import io.jssh.app.Core
import io.jssh.mobile.DeviceRow

/**
 * Device rows from the embedded core. Returns a [Result] so the caller can keep the
 * last-good list on failure instead of blanking. Blocks: call off the main thread.
 */
internal fun devicesResult(context: Context): Result<List<DeviceRow>> = runCatching {
    // An empty list counts as success; only a thrown Throwable is failure.
    Core.get(context).devices()
}
