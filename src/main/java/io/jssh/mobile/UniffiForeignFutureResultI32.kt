/*
 * JNA structure holding an Int return value followed by a call status, with a by-value subclass
 * for direct passing.
 */
package io.jssh.mobile

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultI32(
    @JvmField internal var returnValue: Int = 0,
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue(
        returnValue: Int = 0,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultI32(returnValue,callStatus,), Structure.ByValue

   /**
    * Overwrites returnValue, then callStatus, with the other instance's values; the defaults are 0
    * and a new status.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureResultI32) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

}
