/* Stand-in for the Kustomer chat SDK's models (not served here): the view to open and the result of a call. */
package com.kustomer.core.models

enum class KusPreferredView { DEFAULT, CHAT_ONLY, KB_ONLY, CHAT_HISTORY }

sealed class KusResult<out T> {
  data class Success<out T>(val data: T) : KusResult<T>()
  data class Error(val exception: Exception) : KusResult<Nothing>()
}
