/*
 * Models the widget's display states, each with a referrer key; Active and ActiveNoSpending share
 * "active", so the referrer can't tell them apart.
 */
package com.garvivo.widget.spending

sealed class SpendingWidgetState(val referrerKey: String) {
    data class Active(val response: SpendingWidgetResponse) : SpendingWidgetState("active")
    data object ActiveNoSpending : SpendingWidgetState("active")
    data object LoggedOut : SpendingWidgetState("logged_out")
    data object NoBvLinked : SpendingWidgetState("no_bv_linked")
    data object Error : SpendingWidgetState("error")
}
