/* Stand-in for the Embrace monitoring SDK (not served here): keeps the logs, breadcrumbs and spans it is given. */
package io.embrace.android.embracesdk

import android.content.Context
import io.embrace.android.embracesdk.spans.AutoTerminationMode
import io.embrace.android.embracesdk.spans.EmbraceSpan
import io.embrace.android.embracesdk.spans.ErrorCode

enum class Severity { INFO, WARNING, ERROR }

class Embrace private constructor() {
  data class Log(val message: String, val severity: Severity, val properties: Map<String, Any?>?)

  var isStarted = false
    private set
  val logs = mutableListOf<Log>()
  val breadcrumbs = mutableListOf<String>()
  val spans = mutableListOf<EmbraceSpan>()

  fun start(context: Context) {
    isStarted = true
  }

  @JvmOverloads
  fun logMessage(message: String, severity: Severity, properties: Map<String, Any?>? = null) {
    logs.add(Log(message, severity, properties))
  }

  fun addBreadcrumb(message: String) {
    breadcrumbs.add(message)
  }

  /**
   * A span is given here even before start has run, where the real SDK gives null until it has
   * started.
   */
  fun createSpan(name: String, autoTerminationMode: AutoTerminationMode): EmbraceSpan? =
    EmbraceSpan(name, null, autoTerminationMode).also { spans.add(it) }

  fun startSpan(
    name: String,
    parent: EmbraceSpan?,
    startTimeMs: Long?,
    autoTerminationMode: AutoTerminationMode
  ): EmbraceSpan? = createSpan(name, autoTerminationMode)?.also {
    it.parent = parent
    it.start(startTimeMs)
  }

  fun recordCompletedSpan(
    name: String,
    startTimeMs: Long,
    endTimeMs: Long,
    errorCode: ErrorCode?,
    parent: EmbraceSpan?,
    attributes: Map<String, String>?,
    events: List<Any>?
  ): Boolean {
    val span = EmbraceSpan(name, parent, AutoTerminationMode.NONE)
    span.start(startTimeMs)
    attributes?.forEach { (key, value) -> span.addAttribute(key, value) }
    span.stop(errorCode, endTimeMs)
    spans.add(span)
    return true
  }

  companion object {
    private val instance = Embrace()

    @JvmStatic
    fun getInstance(): Embrace = instance
  }
}
