/*
 * Sealed root of the history list cells, which keeps `when` checks exhaustive.
 */
package com.renvilio.sdk.android.ux.viewprovider

internal sealed class HistoryCell
