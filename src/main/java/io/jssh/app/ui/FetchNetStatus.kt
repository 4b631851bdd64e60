package io.jssh.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import io.jssh.app.Core
import io.jssh.mobile.NetStatus

/**
 * Mesh status from the embedded core. On failure the status already held in
 * [statusState] is kept. Blocks: call off the main thread.
 */
internal fun fetchNetStatus(
    context: Context,
    statusState: MutableState<NetStatus?>,
): NetStatus? = runCatching { Core.get(context).status() }.getOrDefault(statusState.value)
