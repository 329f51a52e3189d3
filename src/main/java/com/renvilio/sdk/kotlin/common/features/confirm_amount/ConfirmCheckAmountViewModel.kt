/*
 * Callback contract that receives an amount and transaction reference when confirmation is
 * pressed.
 */
package com.renvilio.sdk.kotlin.common.features.confirm_amount

interface ConfirmCheckAmountViewModel {
    fun confirmAmountPressed(
        amount: Long,
        transactionReferenceNumber: String,
     )
}
