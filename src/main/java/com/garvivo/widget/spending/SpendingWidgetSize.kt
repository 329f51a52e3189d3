/*
 * Names the two widget sizes, each paired with a lowercase string key.
 */
package com.garvivo.widget.spending

enum class SpendingWidgetSize(
    val referrerKey: String
) {
    MEDIUM("medium"),
    SMALL("small")
}
