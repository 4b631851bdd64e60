/*
 * Builds the account bottom sheet and the relay sign-out notice as Compose UI. AccountSheet shows
 * the signed-in identity and optional org, role and plan chips, stores the idle auto-off choice
 * through Prefs, and offers rows that open relay pages or copy the log tail to the clipboard.
 * Signing out is a two-step flow: the Sign out row raises a confirmation dialog, and confirming
 * launches accountSignOut on the sheet's coroutine scope, which receives the callback and both
 * state holders. SignedOutLocallyDialog stands alone and either dismisses or opens the relay's
 * account page first.
 */
package io.jssh.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.jssh.app.Core
import io.jssh.app.Prefs
import io.jssh.mobile.Account
import io.jssh.mobile.SignOut
import kotlinx.coroutines.launch

/**
 * The account sheet: who's signed in, the idle auto-off choice, and the
 * destinations (open the dashboard, copy the log, docs). Sign-out lives at
 * the bottom behind a confirmation.
 */
@Composable
fun AccountSheet(
    account: Account,
    onDismiss: () -> Unit,
    onSignedOut: (SignOut?) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Prefs is read once, when this is first composed; afterwards the local state is updated
    // alongside each write, so the radio selection changes without reading Prefs again.
    var idleMinutes by remember { mutableStateOf(Prefs.idleOffMinutes(context)) }
    // The MutableState object is kept alongside the delegated var so the holder itself can be
    // passed to accountSignOut, which can then read or reset it after the coroutine finishes.
    val confirmState = remember { mutableStateOf(false) }
    var confirmSignOut by confirmState
    // While true, the confirmation dialog cannot be dismissed, both of its buttons are disabled,
    // and the confirm button shows a spinner.
    val signingOutState = remember { mutableStateOf(false) }
    var signingOut by signingOutState
    val relay = account.relay.trimEnd(*charArrayOf())

    // With partial expansion skipped, the sheet opens fully expanded instead of stopping at half
    // height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp),
        ) {
            // Identity header.
            Row(
                Modifier.padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Avatar(account, size = 52)
                Spacer(Modifier.width(14.dp))
                // The weight lets this column take the width left after the avatar and spacer, so
                // a long email is cut with an ellipsis instead of pushing the row wider.
                Column(Modifier.weight(1f)) {
                    // A null email falls back to the generic "Signed in" label.
                    Text(
                        account.email ?: "Signed in",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        relay.removePrefix("https://"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Org / role / plan chips.
            FlowRow(
                Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip appears only when its field is non-null; the empty onClick handlers
                // make the chips display-only.
                account.org?.let { org ->
                    SuggestionChip(onClick = {}, label = { Text(org, maxLines = 1, overflow = TextOverflow.Ellipsis) })
                }
                account.role?.let { role -> SuggestionChip(onClick = {}, label = { Text(role) }) }
                account.plan?.let { plan ->
                    SuggestionChip(
                        onClick = {},
                        label = { Text(plan.replaceFirstChar { it.uppercase() } + " plan") },
                        colors = SuggestionChipDefaults.suggestionChipColors(
                            labelColor = MaterialTheme.colorScheme.primary,
                        ),
                    )
                }
            }

            // Idle auto-off.
            SectionLabel("Turn the network off")
            Text(
                "A quiet tunnel costs nothing; this is for people who prefer it off when unused.",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Each choice is a (label, minutes) pair; the selected row is the one whose minutes
            // equal the current idleMinutes.
            Prefs.IDLE_CHOICES.forEach { (label, minutes) ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            idleMinutes = minutes
                            Prefs.setIdleOffMinutes(context, minutes)
                        }
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The radio button performs the same update as the row click, so tapping
                    // either place gives the same result.
                    RadioButton(
                        selected = idleMinutes == minutes,
                        onClick = {
                            idleMinutes = minutes
                            Prefs.setIdleOffMinutes(context, minutes)
                        },
                    )
                    Text(label)
                }
            }

            // The honest wrinkle, once, where the names are explained.
            SectionLabel("Names")
            Text(
                "Devices answer as <name>.mesh.example while the network is on. " +
                    "Android has no split DNS, so every app's lookups pass through " +
                    "the tunnel's resolver, which forwards anything else to your " +
                    "network's own resolvers. Private DNS set to a fixed provider " +
                    "(strict mode) bypasses it: keep it on Automatic, or use the IPs " +
                    "shown on each device.",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            // Destinations.
            HorizontalDivider(Modifier.padding(top = 12.dp))
            SheetRow("Open dashboard") { openUrl(context, "$relay/app") }
            // The log is read and copied on a new background thread rather than on the main
            // thread.
            SheetRow("Copy log") {
                // Reads the log off the main thread.
                Thread { copyLog(context) }.start()
                // The toast is shown right away, without waiting for the background thread to
                // finish the copy.
                Toast.makeText(context, "Log copied — paste it in a message", Toast.LENGTH_SHORT).show()
            }
            SheetRow("Docs") { openUrl(context, "") }

            // Sign out is the last row, behind a confirmation.
            HorizontalDivider()
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, top = 8.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // This button only opens the confirmation dialog; nothing is signed out until that
                // dialog is confirmed.
                TextButton(onClick = { confirmSignOut = true }) { Text("Sign out", color = problem) }
            }
        }
    }

    // The dialog is drawn outside the sheet's content, so it depends only on confirmSignOut and
    // stays visible while the sign-out coroutine runs.
    if (confirmSignOut) {
        AlertDialog(
            onDismissRequest = { if (!signingOut) confirmSignOut = false },
            title = { Text("Sign out of jssh?") },
            text = {
                Text("This device leaves your tailnet and can't open shells. Devices stay exactly as they are.")
            },
            confirmButton = {
                TextButton(
                    enabled = !signingOut,
                    onClick = {
                        signingOut = true
                        scope.launch { accountSignOut(context, onSignedOut, signingOutState, confirmState) }
                    },
                ) {
                    // While signing out, a small progress indicator replaces the button label.
                    // Because the button is also disabled, a second tap cannot launch another
                    // sign-out.
                    if (signingOut) {
                        CircularProgressIndicator(Modifier.width(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text("Sign out", color = problem)
                    }
                }
            },
            dismissButton = {
                TextButton(enabled = !signingOut, onClick = { confirmSignOut = false }) { Text("Cancel") }
            },
        )
    }
}

private fun openUrl(context: Context, url: String) {
    // Opens the URI with an ACTION_VIEW intent, so the system chooses which app handles it.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

private fun copyLog(context: Context) {
    // Asks the core for the most recent 200 log lines. If that call throws, the placeholder "(no
    // log)" is copied instead.
    val log = runCatching { Core.get(context).logTail(200u) }.getOrElse { "(no log)" }
    val cm = context.getSystemService(ClipboardManager::class.java)
    // Replaces whatever is currently on the system clipboard with the log text.
    cm.setPrimaryClip(ClipData.newPlainText("", log))
}

@Composable
private fun SheetRow(label: String, onClick: () -> Unit) {
    // A full-width row at least 52dp tall; clickable comes before the padding, so the padded edges
    // are tappable too.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Shown when this device has been signed out by the relay. Two choices:
 * open the relay's account page, or just dismiss.
 */
@Composable
fun SignedOutLocallyDialog(relay: String, onDismiss: () -> Unit) {
    // The dialog has no state of its own. Both buttons end by calling onDismiss, so the caller
    // decides when it disappears.
    val context = LocalContext.current
    // Dismissing from outside the dialog and pressing OK behave the same; only the Settings button
    // does anything more.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("You're signed out of jssh") },
        text = {
            Text(
                "The relay ended all your sessions, so this device is now signed " +
                    "out. Android may still show jssh's VPN as active in Settings.",
            )
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
        dismissButton = {
            TextButton(
                onClick = {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("${relay.trimEnd(*charArrayOf())}/app/me")),
                    )
                    onDismiss()
                },
            ) { Text("Settings") }
        },
    )
}
