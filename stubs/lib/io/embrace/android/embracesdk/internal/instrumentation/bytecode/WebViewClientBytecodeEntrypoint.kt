/* Stand-in for the Embrace SDK's web-view hook (not served here): keeps the pages that started loading. */
package io.embrace.android.embracesdk.internal.instrumentation.bytecode

object WebViewClientBytecodeEntrypoint {
  val pagesStarted = mutableListOf<String?>()

  @JvmStatic
  fun onPageStarted(url: String?) {
    pagesStarted.add(url)
  }
}
