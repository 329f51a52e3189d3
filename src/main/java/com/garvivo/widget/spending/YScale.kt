/*
 * Holds a y-axis scale as a minimum value paired with a denominator.
 */
package com.garvivo.widget.spending

data class YScale(val minY: Double, val denominator: Double)
