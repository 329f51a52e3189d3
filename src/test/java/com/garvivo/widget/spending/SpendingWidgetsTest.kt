/*
 * Renders the small and medium spending widgets under Robolectric and checks their text, colours,
 * visibility and deep links. Dates are derived from the current day, so the tests hold in any
 * month. updateWith signs in as a brand-new account for each call, records spending by day and
 * renders one provider, so every scenario starts from a clean account. The inactive states come
 * from not signing in, from an account without a linked account, and from a failing server. The
 * active states compare this month's total with last month's.
 */
package com.garvivo.widget.spending

import android.appwidget.AppWidgetProvider
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garvivo.R
import com.garvivo.host.WidgetApiServer
import com.garvivo.widget.WidgetTestHost.assertOpens
import com.garvivo.widget.WidgetTestHost.context
import com.garvivo.widget.WidgetTestHost.signIn
import com.garvivo.widget.WidgetTestHost.startServer
import com.garvivo.widget.WidgetTestHost.update
import com.garvivo.widget.child
import com.garvivo.widget.text
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpendingWidgetsTest {
  private lateinit var server: WidgetApiServer
  /**
   * The dates are computed once per test instance. lastMonth is the first day of the previous
   * month, so it falls in that month whatever day today is.
   */
  private val today = LocalDate.now()
  /**
   * The US three-letter month abbreviation, which the medium widget is expected to show for the
   * current month.
   */
  private val month = today.format(DateTimeFormatter.ofPattern("MMM", Locale.US))
  private val lastMonth = today.minusMonths(1).withDayOfMonth(1)
  private val small = SpendingWidgetSmall::class.java
  private val medium = SpendingWidgetMedium::class.java

  @Before
  fun setUp() {
    server = startServer()
  }

  /**
   * Builds the expected link. The tests use the states logged_out, no_bv_linked and active, and
   * the sizes small and medium.
   */
  private fun link(state: String, size: String) = "garvivo://action?type=SPEND_INSIGHTS%2FSTART_INSIGHTS" +
    "&referrer=spending_android_widget_${state}_$size&initialTab=spending"

  private fun color(id: Int) = ContextCompat.getColor(context, id)

  private fun View.textColor(id: Int) = (child(id) as TextView).currentTextColor

  /** Signs in as a new account with [spending] (day to amount) and updates a [provider] widget. */
  private fun updateWith(provider: Class<out AppWidgetProvider>, vararg spending: Pair<LocalDate, Double>): View {
    // A nanoTime token gives each call its own account, so spending never adds up across calls in
    // one test.
    val token = "t-${System.nanoTime()}"
    signIn(token)
    val account = server.addAccount(token, token, "Ann")
    spending.forEach { (day, amount) -> account.spend(day, amount) }
    return update(provider)
  }

  @Test
  fun inactiveStatesWithoutTokenWithoutLinkedAccountAndOnServerFailure() {
    var widget = update(small)
    // Nobody is signed in, so both sizes ask the user to log in.
    assertEquals("Log in to see your spending", widget.text(R.id.spending_widget_small_inactive_description))
    assertOpens(widget, R.id.spending_widget_small_inactive, link("logged_out", "small"))
    widget = update(medium)
    assertEquals("Log in", widget.text(R.id.spending_widget_medium_inactive_cta))

    signIn("t-1")
    // Signed in, but hasLinkedAccount is false, so the widgets switch to the link wording and link
    // state.
    server.addAccount("t-1", "u1", "Ann").hasLinkedAccount = false
    widget = update(medium)
    assertEquals(
      "Link an account to see your spending this month",
      widget.text(R.id.spending_widget_medium_inactive_description)
    )
    assertOpens(widget, R.id.spending_widget_medium_inactive, link("no_bv_linked", "medium"))
    assertEquals("Link", update(small).text(R.id.spending_widget_small_inactive_cta))

    // A failing server overrides the signed-in account with the error wording.
    server.failing = true
    assertEquals("Spending could not be loaded", update(small).text(R.id.spending_widget_small_inactive_description))
    assertEquals("Open the app", update(medium).text(R.id.spending_widget_medium_inactive_cta))
  }

  @Test
  fun smallWidgetShowsThisMonthsTotal() {
    // Only this month counts: 100 + 50.25 = 150.25, shown with cents, while the 30 spent last
    // month is left out.
    var widget = updateWith(small, today to 100.0, today to 50.25, lastMonth to 30.0)
    assertEquals("$150.25", widget.text(R.id.spending_widget_small_active_amount))
    assertEquals(color(R.color.content_primary), widget.textColor(R.id.spending_widget_small_active_amount))
    assertOpens(widget, R.id.spending_widget_small_active, link("active", "small"))

    // Nothing spent this month renders $0 in the tertiary colour instead of the primary one.
    widget = updateWith(small, lastMonth to 30.0)
    assertEquals("$0", widget.text(R.id.spending_widget_small_active_amount))
    assertEquals(color(R.color.content_tertiary), widget.textColor(R.id.spending_widget_small_active_amount))
  }

  @Test
  fun mediumWidgetComparesWithLastMonth() {
    // The previous month's abbreviation followed by last month's whole-dollar total.
    val lastMonthText = today.minusMonths(1).format(DateTimeFormatter.ofPattern("MMM", Locale.US)) + ": $100"

    // 150 this month against 100 last month is a rise of $50, drawn in content_negative. Whole
    // amounts drop their cents.
    var widget = updateWith(medium, lastMonth to 100.0, today to 150.0)
    assertEquals("$150", widget.text(R.id.spending_widget_medium_active_amount))
    assertEquals(month, widget.text(R.id.spending_widget_medium_active_current_month_text))
    assertEquals(lastMonthText, widget.text(R.id.spending_widget_medium_active_last_month_text))
    assertEquals("$50 vs last month", widget.text(R.id.spending_widget_medium_active_trend_text))
    assertEquals(color(R.color.content_negative), widget.textColor(R.id.spending_widget_medium_active_trend_text))
    val chart = (widget.child(R.id.spending_widget_medium_active_chart) as ImageView).drawable as BitmapDrawable
    // The chart bitmap is 303 dp wide, converted to pixels with the display density.
    assertEquals((303 * context.resources.displayMetrics.density).toInt(), chart.bitmap.width)
    assertOpens(widget, R.id.spending_widget_medium_active, link("active", "medium"))

    // 19.50 against 100 is a drop of 80.50, shown with cents and in teal.
    widget = updateWith(medium, lastMonth to 100.0, today to 19.5)
    assertEquals("$80.50 vs last month", widget.text(R.id.spending_widget_medium_active_trend_text))
    assertEquals(color(R.color.contextual_medium_teal), widget.textColor(R.id.spending_widget_medium_active_trend_text))

    // 104 against 100 shows the on-par text and hides the trend line.
    widget = updateWith(medium, lastMonth to 100.0, today to 104.0)
    assertEquals(View.VISIBLE, widget.child(R.id.spending_widget_medium_active_trend_text_on_par).visibility)
    assertEquals(View.GONE, widget.child(R.id.spending_widget_medium_active_trend_text).visibility)

    // Only last month: still active, at $0 this month.
    widget = updateWith(medium, lastMonth to 100.0)
    assertEquals("$0", widget.text(R.id.spending_widget_medium_active_amount))
    assertEquals("$100 vs last month", widget.text(R.id.spending_widget_medium_active_trend_text))
  }

  @Test
  fun mediumWidgetWithoutLastMonthOrAnySpending() {
    // With nothing spent last month, the month row and the trend are hidden and the current month
    // stands alone.
    var widget = updateWith(medium, today to 42.0)
    assertEquals("$42", widget.text(R.id.spending_widget_medium_active_amount))
    assertEquals(View.GONE, widget.child(R.id.spending_widget_medium_active_month_row).visibility)
    assertEquals(View.GONE, widget.child(R.id.spending_widget_medium_active_trend_text).visibility)
    assertEquals(month, widget.text(R.id.spending_widget_medium_active_no_last_month_text))

    // No spending at all selects the no-spending layout, which still uses the active link.
    widget = updateWith(medium)
    assertEquals(month, widget.text(R.id.spending_widget_medium_no_spending_current_month_text))
    assertOpens(widget, R.id.spending_widget_medium_active_no_spending, link("active", "medium"))
  }
}
