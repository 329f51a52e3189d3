/*
 * Renders the shake widget and the shake leaderboard widget under Robolectric against a
 * WidgetApiServer and checks the views each update produces. Each test signs in with a token, adds
 * accounts under that token and changes their fields. Every later update call re-renders from the
 * server's current state, so a field change must come before the update it is meant to affect.
 * Skipping signIn, or setting server.failing, leads to the login layouts instead.
 */
package com.garvivo.widget.shake

import android.view.View
import com.garvivo.R
import com.garvivo.host.WidgetApiServer
import com.garvivo.widget.WidgetTestHost.assertOpens
import com.garvivo.widget.child
import com.garvivo.widget.text
import com.garvivo.widget.WidgetTestHost.signIn
import com.garvivo.widget.WidgetTestHost.startServer
import com.garvivo.widget.WidgetTestHost.update
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShakeWidgetsTest {
  /**
   * Reassigned by setUp before each test, so accounts and the failing flag are not carried between
   * tests.
   */
  private lateinit var server: WidgetApiServer
  /**
   * Deep link expected from the shake button, and also from the leaderboard's login button.
   */
  private val shakeLink = "garvivo://action?type=SHAKE/ENTER_SHAKE_N_BANK&entryPoint=android_widget"

  @Before
  fun setUp() {
    server = startServer()
  }

  @Test
  fun shakeWidgetShowsThePendingCount() {
    signIn("t-1")
    val me = server.addAccount("t-1", "u1", "Ann")
    // Before pendingShakes is set, the widget offers the use-card button.
    assertNotNull(update(ShakeWidget::class.java).findViewById(R.id.use_card_button))

    // One pending shake gives the singular description, and three give the plural one.
    me.pendingShakes = 1
    assertEquals("shake awaiting", update(ShakeWidget::class.java).text(R.id.shake_description))
    me.pendingShakes = 3
    val widget = update(ShakeWidget::class.java)
    assertEquals("3", widget.text(R.id.shake_count))
    assertEquals("shakes awaiting", widget.text(R.id.shake_description))
    assertOpens(widget, R.id.shake_button, shakeLink)
  }

  @Test
  fun shakeWidgetsAskToLogInWithoutATokenOrWhenTheServerFails() {
    // With no signIn at all, both widgets show their login buttons.
    assertNotNull(update(ShakeWidget::class.java).findViewById(R.id.login_button))
    assertNotNull(update(ShakeLeaderboardWidget::class.java).findViewById(R.id.leaderboard_login_button))

    signIn("t-1")
    server.addAccount("t-1", "u1", "Ann")
    // A token and an account are not enough when the server fails: both widgets fall back to
    // login, and the leaderboard's login button still opens the shake link.
    server.failing = true
    assertNotNull(update(ShakeWidget::class.java).findViewById(R.id.login_button))
    val leaderboard = update(ShakeLeaderboardWidget::class.java)
    assertNotNull(leaderboard.findViewById(R.id.leaderboard_login_button))
    assertOpens(leaderboard, R.id.leaderboard_login_button, shakeLink)
  }

  @Test
  fun leaderboardShowsTheTopThreeAndTheUser() {
    signIn("t-1")
    // The signed-in Ann has $1.50 and Bob has $12.00, so Bob ranks first and Ann second.
    val me = server.addAccount("t-1", "u1", "Ann").apply { rewardEarnedInDollar = 1.5 }
    server.addAccount("t-2", "u2", "Bob").rewardEarnedInDollar = 12.0

    // Two shakers, no pending shakes: the user is ranked second and highlighted there.
    var widget = update(ShakeLeaderboardWidget::class.java)
    assertNotNull(widget.findViewById(R.id.leaderboard_use_card_button))
    assertEquals("Bob", widget.text(R.id.leaderboard_name_1))
    // The dollar sign is escaped in the template, and rewards keep two decimals.
    assertEquals("\$12.00", widget.text(R.id.leaderboard_reward_1))
    assertEquals("2", widget.text(R.id.leaderboard_position_2))
    // The user's own position cell gets the highlight background, which the shadow reports through
    // the resource it was created from.
    assertEquals(
      R.drawable.leaderboard_position_highlight,
      shadowOf(widget.child(R.id.leaderboard_position_2).background).createdFromResId
    )
    // With only two accounts, row 3 is hidden, and the separate user row is hidden because the
    // user is already ranked in the top rows.
    assertEquals(View.GONE, widget.child(R.id.leaderboard_row_3).visibility)
    assertEquals(View.GONE, widget.child(R.id.leaderboard_row_user).visibility)

    // Out of the top three, the user gets the row of their own.
    server.addAccount("t-3", "u3", "Cy").rewardEarnedInDollar = 5.0
    // The ranking is now Bob 12.00, Cy 5.00, Di 3.00 and Ann 1.50, so Ann drops to fourth: Di
    // takes row 3 with the default background and Ann moves to the user row.
    server.addAccount("t-4", "u4", "Di").rewardEarnedInDollar = 3.0
    me.pendingShakes = 2
    widget = update(ShakeLeaderboardWidget::class.java)
    // Two pending shakes give the plural description on the leaderboard as well.
    assertEquals("2", widget.text(R.id.leaderboard_shake_count))
    assertEquals("shakes awaiting", widget.text(R.id.leaderboard_shake_description))
    assertEquals("Di", widget.text(R.id.leaderboard_name_3))
    assertEquals(
      R.drawable.leaderboard_position_default,
      shadowOf(widget.child(R.id.leaderboard_position_3).background).createdFromResId
    )
    assertEquals(View.VISIBLE, widget.child(R.id.leaderboard_row_user).visibility)
    assertEquals("Ann", widget.text(R.id.leaderboard_name_user))
    assertEquals("\$1.50", widget.text(R.id.leaderboard_reward_user))
    assertOpens(widget, R.id.leaderboard_shake_button, shakeLink)
  }
}
