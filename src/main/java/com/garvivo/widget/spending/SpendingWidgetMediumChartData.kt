package com.garvivo.widget.spending

/**
 * Laid-out canvas geometry for the medium widget cumulative spending chart.
 *
 * @property widthPx Total drawing width in pixels.
 * @property heightPx Total drawing height in pixels.
 * @property lineWidthPx Stroke width of the line paths in pixels.
 * @property lineVerticalInsetPx Vertical padding so lines are not clipped at the top and bottom.
 * @property spacingBetweenEachData Pixel distance between each consecutive data point.
 */
data class SpendingWidgetMediumChartData(
    val widthPx: Float,
    val heightPx: Float,
    val lineWidthPx: Float,
    val lineVerticalInsetPx: Float,
    val spacingBetweenEachData: Float
)
