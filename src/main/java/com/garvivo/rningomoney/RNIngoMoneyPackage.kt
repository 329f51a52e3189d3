/*
 * Registers RNIngoMoneyModule with React Native, passing the debug-or-beta flag that chooses the
 * module's SDK endpoint; no view managers are provided.
 */
package com.garvivo.rningomoney

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class RNIngoMoneyPackage(private val isDebugOrBeta: Boolean) : ReactPackage {
  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> =
    mutableListOf()

  /**
   * Each call builds a new module instance.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> = listOf(
    RNIngoMoneyModule(reactContext, isDebugOrBeta)
  ).toMutableList()
}
