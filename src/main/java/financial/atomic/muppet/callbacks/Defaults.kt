package financial.atomic.muppet.callbacks

import android.util.Log

/**
 * Debug mode exempts localhost from the HTTPS upgrade and turns on the library's log.
 */
object DebugMode {
    @Volatile
    var isEnabled: Boolean = false
}

object Defaults {
    /** The message is built only when it is logged. */
    fun log(message: () -> String) {
        if (DebugMode.isEnabled) Log.d("Muppet", message())
    }
}
