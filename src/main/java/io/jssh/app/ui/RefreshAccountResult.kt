package io.jssh.app.ui

import android.content.Context
import io.jssh.app.Core
import io.jssh.mobile.Account

/**
 * Fresh account summary from the embedded core, as a [Result] so callers can
 * distinguish a failed refresh from an empty account. Blocks: call off the main thread.
 */
internal fun refreshAccountResult(context: Context): Result<Account> = runCatching {
    // Any Throwable thrown by the core becomes a failure and never propagates.
    Core.get(context).refreshAccount()
}
