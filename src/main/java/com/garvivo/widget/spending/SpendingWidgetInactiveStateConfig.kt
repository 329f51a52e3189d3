/*
 * Holds one drawable and two string resource IDs per inactive widget state.
 */
package com.garvivo.widget.spending

internal data class SpendingWidgetInactiveStateConfig(val icon: Int, val description: Int, val cta: Int)
