/*
 * Callable that writes its fixed device into selectedState, marking that row selected when
 * invoked.
 */
package io.jssh.app.ui

import androidx.compose.runtime.MutableState
import io.jssh.mobile.DeviceRow

/** Selects one specific row. */
internal class SelectDeviceAction(
    private val device: DeviceRow,
    private val selectedState: MutableState<DeviceRow?>,
) : () -> Unit {
    override fun invoke() {
        selectedState.value = device
    }
}
