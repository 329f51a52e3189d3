/*
 * Forwards to the AppCompatDelegate extension to tell whether screens render dark.
 */
package com.renvilio.sdk.android.ux.theme

import androidx.appcompat.app.AppCompatDelegate

fun isNightMode(delegate: AppCompatDelegate): Boolean = delegate.isNightMode()
