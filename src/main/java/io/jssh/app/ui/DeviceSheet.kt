/*
 * Renders a modal bottom sheet for one device, plus two small helpers. DeviceSheet loads the
 * device's services on the IO dispatcher, keyed on the device id, and keeps the result or the
 * error in two remembered states. The service section picks its loading, empty, list or error view
 * from those two states. Network and online status combine into one dialable flag that gates the
 * Open buttons, the Test button and the warning text. The copy helper writes to the clipboard,
 * shows a toast and then calls the caller's usage callback, while kindIcon maps a service kind
 * string to an icon.
 */
package io.jssh.app.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DesktopWindows
import androidx.compose.material.icons.outlined.Lan
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.PushPin as OutlinedPushPin
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.jssh.app.Core
import io.jssh.mobile.DeviceRow
import io.jssh.mobile.ServiceRow
import io.jssh.mobile.ago
import io.jssh.mobile.deviceDetail
import io.jssh.mobile.serviceAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Bottom sheet for one device: its state, copyable addresses, the enabled services with
// copy and open actions, a reachability test and a link to the device in the relay's
// dashboard. Opening a service and testing need the network on and the device online.
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DeviceSheet(
    d: DeviceRow,
    networkUp: Boolean,
    ipMode: Boolean,
    httpsBase: String?,
    nowMs: Long,
    relay: String,
    canPin: Boolean,
    pinned: Boolean,
    onTogglePin: () -> Unit,
    onUsed: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The context comes from the composition and is captured by the service load, clipboard
    // copies, toasts, activity launches and the probe thread.
    val context = LocalContext.current
    // In IP mode the device is addressed by its IP when it has one, else by its hostname.
    val address = if (ipMode) d.ip ?: d.hostname else d.hostname
    // Null means the services have not loaded yet, so the list view can tell "Loading…" apart from
    // an empty list.
    val services = remember { mutableStateOf<List<ServiceRow>?>(null) }
    // When set, this error wins over the services state in the section below, so a failed load
    // never shows as loading.
    val error = remember { mutableStateOf<String?>(null) }
    // Load the enabled services off the UI thread whenever the sheet opens for a device.
    LaunchedEffect(d.id) {
        // runCatching inside withContext turns any exception from the services call into a Result,
        // so the effect does not end by throwing.
        val res = withContext(Dispatchers.IO) { runCatching { Core.get(context).services(d.id) } }
        // These writes run after withContext returns, back on the effect's own context. An
        // exception without a message is shown as "failed".
        res.onSuccess { services.value = it }.onFailure { error.value = it.message ?: "failed" }
    }
    // The flag is recomputed on each recomposition from the caller's values. It is true only when
    // the network is up and the device reports online.
    val dialable = networkUp && d.online
    // skipPartiallyExpanded makes the sheet open fully expanded instead of stopping at a
    // half-height state.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = state) {
        // The whole sheet body scrolls, so a long service list stays reachable on short screens.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
            Column(Modifier.padding(horizontal = 20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Dot(if (d.online) Online else Offline)
                    Spacer(Modifier.width(10.dp))
                    // weight(1f) gives the name all the width the dot and pin chip leave, and
                    // one-line ellipsis keeps the chip from being pushed off the row.
                    Text(
                        d.name, Modifier.weight(1f),
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis, maxLines = 1,
                    )
                    // The chip only reports clicks. Its selected look follows the pinned argument,
                    // so it changes only when the caller recomposes this sheet with a new value.
                    if (canPin) {
                        FilterChip(
                            selected = pinned,
                            onClick = onTogglePin,
                            label = { Text(if (pinned) "Pinned" else "Pin") },
                            leadingIcon = {
                                Icon(
                                    if (pinned) Icons.Filled.PushPin else Icons.Outlined.OutlinedPushPin,
                                    null,
                                    Modifier.size(18.dp),
                                )
                            },
                        )
                    }
                }
                // When deviceDetail returns an empty string, the detail line is left out entirely.
                val detail = deviceDetail(d, nowMs)
                if (detail.isNotEmpty()) {
                    Text(
                        detail,
                        Modifier.padding(start = 20.dp, top = 4.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(12.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This chip always copies the hostname, whatever ipMode is. The IP chip beside
                    // it covers the address.
                    AssistChip(
                        onClick = { copy(context, onUsed, "device", d.hostname) },
                        label = { Text(d.hostname, overflow = TextOverflow.Ellipsis, maxLines = 1) },
                        trailingIcon = { Icon(Icons.Outlined.ContentCopy, null, Modifier.size(16.dp)) },
                    )
                    // Copying d.ip into a local gives a stable value that can be smart-cast to
                    // non-null inside the if.
                    val ip = d.ip
                    if (ip != null) {
                        AssistChip(
                            onClick = { copy(context, onUsed, "device ip", ip) },
                            label = { Text(ip) },
                            trailingIcon = { Icon(Icons.Outlined.ContentCopy, null, Modifier.size(16.dp)) },
                        )
                    }
                }
                val lastSeen = d.lastSeenMs
                // The base text is used only when the device is offline. If the device is online
                // but the network is down, the base is replaced by the network hint. For example,
                // offline with the network off and no lastSeenMs gives "Offline, never connected.
                // The network is off, too: turn it on to reach devices."
                val reason = when {
                    dialable -> null
                    lastSeen == null -> "Offline, never connected"
                    else -> "Offline, last seen ${ago(lastSeen, nowMs)}"
                }.let { base ->
                    if (!d.online && !networkUp) "$base. The network is off, too: turn it on to reach devices."
                    else if (!d.online) "$base: it can't be reached until it's back."
                    else if (!networkUp) "Turn the network on to reach it."
                    else null
                }
                // The reason is null only when the device is online and the network is up, and
                // then no warning is shown.
                if (reason != null) {
                    Text(
                        reason,
                        Modifier.padding(top = 8.dp),
                        color = Attention,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            SectionLabel("Services")
            // The error is checked first, then the services. A null list means the load is still
            // running.
            when (val e = error.value) {
                null -> when (val list = services.value) {
                    null -> {
                        Text(
                            "Loading…",
                            Modifier.padding(horizontal = 20.dp),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    else -> {
                        // With an empty list, the hint is the only content, because the forEach
                        // below draws no rows.
                        if (list.isEmpty()) {
                            Text(
                                "No services enabled. Enable one from the dashboard (device › Services).",
                                Modifier.padding(horizontal = 20.dp),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // serviceAction builds the row's label, the text to copy and an optional
                        // URL. It gets the kind, names, port, httpsBase and both the
                        // ipMode-dependent address and the raw IP.
                        list.forEach { svc ->
                            val action = serviceAction(svc.kind, svc.name, d.name, address, d.ip, svc.port, httpsBase)
                            // heightIn keeps each row at least 60dp tall, so rows line up whether
                            // or not they have an Open button.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 60.dp)
                                    .padding(start = 20.dp, end = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(
                                    Modifier
                                        .size(36.dp)
                                        .background(
                                            MaterialTheme.colorScheme.surfaceContainerHigh,
                                            RoundedCornerShape(10.dp),
                                        ),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The kind only picks the icon here. How a service is opened
                                    // comes from serviceAction.
                                    Icon(kindIcon(svc.kind), null, Modifier.size(18.dp))
                                }
                                Spacer(Modifier.width(14.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(action.label, style = MaterialTheme.typography.bodyLarge)
                                    Text(
                                        "${svc.name} · ${svc.port}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                // The copy button has no enabled flag, so the service's copy text
                                // can be taken even while the device is offline.
                                IconButton(
                                    onClick = { copy(context, onUsed, svc.name, action.copy) },
                                ) { Icon(Icons.Outlined.ContentCopy, "Copy ${svc.name}") }
                                // Services with a URL can be opened, only while the device is reachable.
                                action.url?.let { url ->
                                    TextButton(
                                        onClick = {
                                            onUsed()
                                            try {
                                                // ACTION_VIEW lets the system choose an app for the
                                                // URL's scheme. onUsed has already run, so the
                                                // fallback path's copy calls it a second time.
                                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                            } catch (_: ActivityNotFoundException) {
                                                // No installed app handles this scheme: copy the
                                                // target instead and say so.
                                                copy(context, onUsed, svc.name, action.copy)
                                                Toast.makeText(
                                                    context,
                                                    "No app opens ${url.substringBefore(':')}:// links — copied " + action.copy,
                                                    Toast.LENGTH_LONG,
                                                ).show()
                                            }
                                        },
                                        enabled = dialable,
                                    ) { Text("Open") }
                                }
                            }
                        }
                    }
                }
                else -> Text(
                    e, Modifier.padding(horizontal = 20.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The action row sits below the service list, outside the padded header column, so its
            // buttons start closer to the sheet edge.
            Row(Modifier.padding(start = 8.dp, top = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The Test button is not drawn at all when the device can't be dialed, while the
                // Open buttons stay visible but disabled.
                if (dialable) {
                    TextButton(
                        onClick = {
                            Toast.makeText(context, "Testing ${d.name}…", Toast.LENGTH_SHORT).show()
                            Thread {
                                // Probe the device's first service, or port 22 when none is loaded.
                                val svc = services.value?.firstOrNull()
                                // If the services have not loaded yet, failed to load or are
                                // empty, services.value gives no first element, so the probe falls
                                // back to 22u. The probe runs on a plain thread so the blocking
                                // call stays off the UI thread.
                                val port: UShort = svc?.port ?: 22u
                                // Show the probe's answer, or its error message.
                                val msg = runCatching { Core.get(context).probe(d.name, port) }
                                    .getOrElse { it.message ?: "failed" }
                                // Toasts must be shown from the main thread, so the probe result
                                // is posted to the main looper instead of being shown from the
                                // worker thread.
                                Handler(Looper.getMainLooper()).post {
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                }
                            }.start()
                        },
                    ) { Text("Test") }
                }
                // Open the device in the relay's web dashboard.
                TextButton(
                    onClick = {
                        context.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("${relay.trimEnd('/')}/app/devices/${Uri.encode(d.id)}")))
                    },
                ) { Text("Open in dashboard") }
            }
        }
    }
}

/**
 * The clip label is passed in by callers: "device", "device ip" or the service name. The copied
 * text itself is echoed in the toast.
 */
private fun copy(context: Context, onCopied: () -> Unit, label: String, text: String) {
    val manager = context.getSystemService(ClipboardManager::class.java)
    manager.setPrimaryClip(ClipData.newPlainText(label, text))
    Toast.makeText(context, "Copied $text", Toast.LENGTH_SHORT).show()
    // onCopied runs last, so it is reached only after setPrimaryClip and the toast return without
    // throwing.
    onCopied()
}

// Icon for a service kind; unknown kinds get a generic network icon.
private fun kindIcon(kind: String): ImageVector = when (kind) {
    "ssh" -> Icons.Outlined.Terminal
    "rdp", "vnc" -> Icons.Outlined.DesktopWindows
    "http", "https" -> Icons.Outlined.Language
    "redis", "postgres" -> Icons.Outlined.Storage
    else -> Icons.Outlined.Lan
}
