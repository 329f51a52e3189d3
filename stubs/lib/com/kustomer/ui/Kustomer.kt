/* Stand-in for the Kustomer chat SDK (not served here): keeps its key and the help-centre screens it is asked to open. */
package com.kustomer.ui

import android.app.Application
import com.kustomer.core.models.KusPreferredView
import com.kustomer.core.models.KusResult

class KustomerOptions

class Kustomer private constructor(val application: Application, val apiKey: String) {
  /** The screens opened, in order: a preferred view's name, or "article:<id>". */
  val opened = mutableListOf<String>()

  fun open(preferredView: KusPreferredView) {
    opened.add(preferredView.name)
  }

  fun openKbArticle(id: String, listener: (KusResult<Boolean>) -> Unit) {
    if (id.isBlank()) {
      listener(KusResult.Error(IllegalArgumentException("article id is blank")))
      return
    }
    opened.add("article:$id")
    listener(KusResult.Success(true))
  }

  companion object {
    private var instance: Kustomer? = null

    fun init(application: Application, apiKey: String, options: KustomerOptions?, listener: (KusResult<Boolean>) -> Unit) {
      require(apiKey.isNotBlank()) { "Kustomer API key is blank" }
      instance = Kustomer(application, apiKey)
      listener(KusResult.Success(true))
    }

    fun getInstance(): Kustomer = instance ?: throw IllegalStateException("Kustomer.init must be called first")
  }
}
