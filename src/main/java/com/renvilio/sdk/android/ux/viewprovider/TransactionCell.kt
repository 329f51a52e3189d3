/*
 * Wraps one transaction's details so a history list can hold it as a cell.
 */
package com.renvilio.sdk.android.ux.viewprovider

import com.renvilio.sdk.kotlin.common.features.history.model.TransactionDetails

internal class TransactionCell(
    val transactionDetails: TransactionDetails,
) : HistoryCell()
