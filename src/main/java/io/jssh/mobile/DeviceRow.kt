package io.jssh.mobile

/**
 * One device of the fleet; lastSeenMs is null for a device that never connected.
 */
data class DeviceRow (
    var `id`: kotlin.String, 
    var `name`: kotlin.String, 
    var `online`: kotlin.Boolean, 
    var `hostname`: kotlin.String, 
    var `ip`: kotlin.String?, 
    var `tags`: List<kotlin.String>, 
    var `platform`: kotlin.String?, 
    var `agentVersion`: kotlin.String?, 
    var `lastSeenMs`: kotlin.Long?
) {
    companion object
}
