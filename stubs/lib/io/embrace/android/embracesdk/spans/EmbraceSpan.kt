/* Stand-in for the Embrace SDK's span (not served here): records its times, attributes and error code. */
package io.embrace.android.embracesdk.spans

enum class AutoTerminationMode { NONE, ON_BACKGROUND }

enum class ErrorCode { FAILURE, USER_ABANDON, UNKNOWN }

class EmbraceSpan(val name: String, var parent: EmbraceSpan?, val autoTerminationMode: AutoTerminationMode) {
  var startTimeMs: Long? = null
    private set
  var endTimeMs: Long? = null
    private set
  var errorCode: ErrorCode? = null
    private set
  val attributes = mutableMapOf<String, String>()

  @JvmOverloads
  fun start(startTimeMs: Long? = null): Boolean {
    if (this.startTimeMs != null) return false
    this.startTimeMs = startTimeMs ?: System.currentTimeMillis()
    return true
  }

  fun addAttribute(key: String, value: String): Boolean {
    // This always returns true here; the real span refuses attributes past its count and length
    // limits and returns false.
    attributes[key] = value
    return true
  }

  @JvmOverloads
  fun stop(errorCode: ErrorCode? = null, endTimeMs: Long? = null): Boolean {
    if (startTimeMs == null || this.endTimeMs != null) return false
    this.errorCode = errorCode
    this.endTimeMs = endTimeMs ?: System.currentTimeMillis()
    return true
  }
}
