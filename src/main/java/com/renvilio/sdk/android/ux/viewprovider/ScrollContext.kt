/*
 * Carries two independent flags, isTop and isBottom, compared by value.
 */
package com.renvilio.sdk.android.ux.viewprovider

data class ScrollContext(val isTop: Boolean, val isBottom: Boolean)
