/*
 * A history list cell that pairs a display header with its date.
 */
package com.renvilio.sdk.android.ux.viewprovider

import java.util.Date

internal class DateHeaderCell(val displayHeader: String, val date: Date) : HistoryCell()
