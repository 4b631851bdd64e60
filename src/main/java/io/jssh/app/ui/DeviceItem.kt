/*
 * Composes one device row from the item at index, the current query and clock, and a remembered
 * action that selects it.
 */
package io.jssh.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.jssh.mobile.DeviceRow

/** Renders the device at an index; `query`/`now` are read inside the item. */
internal class DeviceItem(
    private val items: List<DeviceRow>,
    private val queryState: MutableState<String>,
    private val nowState: MutableLongState,
    private val selectedState: MutableState<DeviceRow?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val device = items[index]
        // Reading the states here subscribes this item to query and clock changes.
        val query = queryState.value
        val now = nowState.value
        // Rebuilt only when the device changes.
        val select: () -> Unit = remember(device) { SelectDeviceAction(device, selectedState) }
        DeviceListRow(device, query, now, select)
    }
}
