package com.garvivo.widget.spending

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Shader
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import com.garvivo.R
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs

private const val CHART_WIDTH = 303f
private const val CHART_HEIGHT = 70f
private val CHART_STYLE = Paint.Style.STROKE
private val CHART_CAP = Paint.Cap.ROUND
private val CHART_JOIN = Paint.Join.ROUND
private const val CHART_MONTH_LINE_WIDTH = 2f

private const val CHART_LAST_MONTH_DASH_SEGMENT_LENGTH_DP = 5f

/**
 * Alpha of the current-month fill at the top of the vertical gradient (toward 0 at the
 * bottom of the chart). Tweak this value to lighten or deepen the fill under the line.
 */
private const val CHART_AREA_FILL_TOP_ALPHA = 0.8f

/**
 * Renders the cumulative spend trend chart for the medium widget.
 *
 * @param context Android context for density metrics and colors.
 * @param currentMonthCumulative Current month daily cumulative values.
 * @param lastMonthCumulative Last month daily cumulative values.
 * @param trendState Derived spending trend state; controls which highlight color is used.
 * @return Rasterized bitmap for the chart image view.
 */
fun createTrendChartBitmap(
    context: Context,
    currentMonthCumulative: List<Double>,
    lastMonthCumulative: List<Double>,
    trendState: SpendingTrendState
): Bitmap {
    // Uses today's month in the system zone; for example, a non-leap February gives 28 days.
    val daysInMonth = LocalDate.now(ZoneId.systemDefault()).lengthOfMonth()

    val chartData = SpendingWidgetMediumChartData(
        widthPx = context.dpToPx(CHART_WIDTH),
        heightPx = context.dpToPx(CHART_HEIGHT),
        lineWidthPx = context.dpToPx(CHART_MONTH_LINE_WIDTH),
        lineVerticalInsetPx = context.dpToPx(CHART_MONTH_LINE_WIDTH) / 2f,
        spacingBetweenEachData = if (daysInMonth + 1 > 1) {
            // Index 0 is the zero baseline and index daysInMonth is the last day, so the final
            // point lands on the right edge. For example, 303dp over 30 days gives 10.1dp per day,
            // and index 30 lands at 303dp. lengthOfMonth is always 28 to 31, so the else branch is
            // only a guard.
            context.dpToPx(CHART_WIDTH) / daysInMonth
        } else {
            context.dpToPx(CHART_WIDTH)
        }
    )

    // Bitmap creation rejects zero sizes, so each dimension is at least 1px.
    val bitmap = createBitmap(
        width = maxOf(chartData.widthPx.toInt(), 1),
        height = maxOf(chartData.heightPx.toInt(), 1)
    )
    val canvas = Canvas(bitmap)

    // Prepend a zero baseline so both series start at day 0
    val currentMonthData = listOf<Double?>(0.0) + padToCurrentMonth(currentMonthCumulative, daysInMonth)
    // Last month is cut to this month's length but not padded, so a shorter last month ends its
    // dashed line early.
    val lastMonthData = listOf(0.0) + lastMonthCumulative.take(daysInMonth)

    // Both series share one scale so their heights can be compared directly.
    val yScale = resolveYScale(currentMonthData, lastMonthData)

    // The baseline 0.0 never counts as activity; abs lets negative totals count.
    val hasLastMonthActivity = lastMonthData.any { abs(it) > 0.0 }
    if (trendState !is SpendingTrendState.NoLastMonthSpending &&
        hasLastMonthActivity
    ) {
        drawLastMonthLine(
            canvas = canvas,
            context = context,
            lastMonthData = lastMonthData,
            chartData = chartData,
            yScale = yScale
        )
    }
    drawCurrentMonthLine(
        canvas = canvas,
        currentMonthData = currentMonthData,
        chartData = chartData,
        yScale = yScale,
        currentMonthLineColor = getCurrentMonthLineColor(context, trendState)
    )

    return bitmap
}

/**
 * Computes a shared vertical scale from min/max across both series.
 */
private fun resolveYScale(
    currentMonthData: List<Double?>,
    lastMonthData: List<Double>
): YScale {
    var minValue = Double.POSITIVE_INFINITY
    var maxValue = Double.NEGATIVE_INFINITY

    currentMonthData.filterNotNull().forEach { value ->
        if (value < minValue) minValue = value
        if (value > maxValue) maxValue = value
    }
    lastMonthData.forEach { value ->
        if (value < minValue) minValue = value
        if (value > maxValue) maxValue = value
    }

    // Only reached if both lists are empty, which the prepended baselines rule out here.
    if (minValue == Double.POSITIVE_INFINITY || maxValue == Double.NEGATIVE_INFINITY) {
        minValue = 0.0
        maxValue = 1.0
    }

    // A flat range uses a denominator of 1 to avoid dividing by zero, so all-equal data sits at
    // the bottom.
    return YScale(
        minY = minValue,
        denominator = if (maxValue == minValue) 1.0 else maxValue - minValue
    )
}

/**
 * Draws the comparison-month series as a dashed line.
 */
private fun drawLastMonthLine(
    canvas: Canvas,
    context: Context,
    lastMonthData: List<Double>,
    chartData: SpendingWidgetMediumChartData,
    yScale: YScale
) {
    val (path, points) = buildChartPath(
        values = lastMonthData,
        chartData = chartData,
        yScale = yScale
    )
    // A line needs at least two points, so a baseline alone draws nothing.
    if (points.size < 2) return

    // The dash and the gap use this same length.
    val dashSegmentPx = context.dpToPx(CHART_LAST_MONTH_DASH_SEGMENT_LENGTH_DP)

    canvas.drawPath(
        path,
        createChartStrokePaint(
            color = ContextCompat.getColor(context, R.color.spending_widget_medium_current_month_line),
            strokeWidthPx = chartData.lineWidthPx,
            dashSegmentLengthPx = dashSegmentPx
        )
    )
}

/**
 * Draws the current-month series as a solid line, plus a vertical fill from the line down to
 * the bottom of the chart, using a top-to-bottom gradient (line color at the top, transparent
 * at the bottom).
 */
private fun drawCurrentMonthLine(
    canvas: Canvas,
    currentMonthData: List<Double?>,
    chartData: SpendingWidgetMediumChartData,
    yScale: YScale,
    currentMonthLineColor: Int
) {
    val (path, points) = buildChartPath(
        values = currentMonthData,
        chartData = chartData,
        yScale = yScale
    )
    if (points.size < 2) return

    // The fill is drawn before the stroke so the line stays on top of it.
    drawCurrentMonthFill(
        canvas = canvas,
        currentMonthPath = path,
        currentMonthPoints = points,
        chartHeightPx = chartData.heightPx,
        currentMonthLineColor = currentMonthLineColor
    )

    canvas.drawPath(
        path,
        createChartStrokePaint(
            color = currentMonthLineColor,
            strokeWidthPx = chartData.lineWidthPx
        )
    )
}

/**
 * Fills the current-month area from the line down to the bottom of the chart using a
 * top-to-bottom gradient (line color at the top, transparent at the bottom). The alpha on the
 * gradient top is [CHART_AREA_FILL_TOP_ALPHA].
 */
private fun drawCurrentMonthFill(
    canvas: Canvas,
    currentMonthPath: Path,
    currentMonthPoints: List<PointF>,
    chartHeightPx: Float,
    currentMonthLineColor: Int
) {
    // The path is copied so that closing it for the fill leaves the stroke path open. The fill
    // runs from the last point down to the bottom edge, back to the first x, and closes.
    val fillPath = Path(currentMonthPath).apply {
        val firstPoint = currentMonthPoints.first()
        val lastPoint = currentMonthPoints.last()
        lineTo(lastPoint.x, chartHeightPx)
        lineTo(firstPoint.x, chartHeightPx)
        close()
    }
    // With a top alpha of 0.8, this gives 204 out of 255.
    val alpha = (CHART_AREA_FILL_TOP_ALPHA.coerceIn(0f, 1f) * 255f).toInt()
    val topColor = Color.argb(
        alpha,
        Color.red(currentMonthLineColor),
        Color.green(currentMonthLineColor),
        Color.blue(currentMonthLineColor)
    )
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // The gradient spans the full chart height, not the line's own height, so the fill under a
        // low point starts out fainter.
        shader = LinearGradient(
            0f, 0f,
            0f, chartHeightPx,
            topColor,
            Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )
    }
    canvas.drawPath(fillPath, paint)
}

/**
 * Creates a stroke paint; optional equal dash/gap in pixels for dashed lines.
 */
private fun createChartStrokePaint(
    @ColorInt color: Int,
    strokeWidthPx: Float,
    dashSegmentLengthPx: Float? = null
): Paint {
    return Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = CHART_STYLE
        strokeWidth = strokeWidthPx
        this.color = color
        strokeCap = CHART_CAP
        strokeJoin = CHART_JOIN
        if (dashSegmentLengthPx != null) {
            val interval = floatArrayOf(dashSegmentLengthPx, dashSegmentLengthPx)
            pathEffect = DashPathEffect(interval, 0f)
        }
    }
}

/**
 * Current-month line color: the negative color only when the trend state is
 * [SpendingTrendState.MoreThanLastMonth], otherwise the positive color.
 */
@ColorInt
private fun getCurrentMonthLineColor(context: Context, trendState: SpendingTrendState): Int {
    return if (trendState is SpendingTrendState.MoreThanLastMonth) {
        ContextCompat.getColor(context, R.color.spending_widget_medium_current_month_negative)
    } else {
        ContextCompat.getColor(context, R.color.spending_widget_medium_current_month_positive)
    }
}

/**
 * Builds a connected path through all non-null data points and returns the
 * evenly spaced canvas positions so the current-month fill shares the line path geometry.
 */
private fun buildChartPath(
    values: List<Double?>,
    chartData: SpendingWidgetMediumChartData,
    yScale: YScale
): Pair<Path, List<PointF>> {
    // Null entries are skipped but their index still sets x, so points stay on their day
    // positions. Trailing nulls simply end the line early.
    val points = values.mapIndexedNotNull { index, value ->
        value?.let {
            PointF(
                index * chartData.spacingBetweenEachData,
                yForChartValue(it, chartData, yScale)
            )
        }
    }
    return buildLinearPath(points) to points
}

private fun buildLinearPath(points: List<PointF>): Path = Path().apply {
    if (points.isEmpty()) return@apply

    moveTo(points.first().x, points.first().y)
    points.drop(1).forEach { point ->
        lineTo(point.x, point.y)
    }
}

/**
 * Converts a data value to canvas y in pixels (higher values are higher on screen).
 * Uses a padded height so the line is not flat against the top or bottom edge.
 */
private fun yForChartValue(
    value: Double,
    chartData: SpendingWidgetMediumChartData,
    yScale: YScale
): Float {
    // Normalized to 0..1, and clamped against values outside the scale.
    val normalized = ((value - yScale.minY) / yScale.denominator).coerceIn(0.0, 1.0)
    val usableHeight = (chartData.heightPx - (chartData.lineVerticalInsetPx * 2f))
        .coerceAtLeast(1f)
    // Canvas y grows downward, so y is flipped. For example, with a 70px height and a 1px inset,
    // usable height is 68, so the maximum value maps to y=1 and the minimum to y=69.
    return chartData.heightPx - chartData.lineVerticalInsetPx - (normalized.toFloat() * usableHeight)
}

/**
 * Truncates the values to the days of the month, or pads them with trailing nulls up to it.
 */
private fun padToCurrentMonth(values: List<Double>, daysInMonth: Int): List<Double?> {
    if (values.size >= daysInMonth) {
        return values.take(daysInMonth)
    }

    return buildList(daysInMonth) {
        addAll(values)
        repeat(daysInMonth - values.size) { add(null) }
    }
}

/**
 * Converts density-independent pixels to device pixels.
 */
private fun Context.dpToPx(dp: Float): Float {
    // For example, at density 2.75 a 303dp width becomes 833.25px.
    return dp * resources.displayMetrics.density
}
