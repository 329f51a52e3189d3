/*
 * Draws a home-screen widget that shows the pending shake count with a top-three leaderboard.
 * onUpdate passes each widget id to updateLeaderboardWidget, which asks ShakeApi for the data and
 * builds the view in its callback. The callback picks an error, zero or count layout, and the zero
 * and count layouts both fill their rows through populateLeaderboardData. Rows are addressed by
 * index through the four parallel id arrays at the end of the file. Every state opens the same
 * deep link from the container and from one state-specific button.
 */
package com.garvivo.widget.shake

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.garvivo.R

class ShakeLeaderboardWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // ShakeApi fetches on its own scope and draws each widget when its answer arrives; the
        // application context outlives this broadcast.
        appWidgetIds.forEach { appWidgetId ->
            updateLeaderboardWidget(context.applicationContext, appWidgetManager, appWidgetId)
        }
    }
}

internal fun updateLeaderboardWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
) {
    // The three values are judged together, so one missing piece is enough to show the error
    // layout.
    ShakeApi.fetchLeaderboardData(context) { count, leaderboardUsers, currentUser ->
        val views = when {
            // Any null leads here even when count itself is known, because the other layouts need
            // the user and list to fill their rows.
            count == null || leaderboardUsers == null || currentUser == null -> createLeaderboardErrorView(context)
            // A count of 0 still shows the leaderboard, in the zero layout with its use-card
            // button.
            count == 0 -> createLeaderboardZeroCountView(context, leaderboardUsers, currentUser)
            else -> createLeaderboardCountView(context, count, leaderboardUsers, currentUser)
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            // The same fixed deep link is used for every state, so each tap lands on the same
            // screen whatever the widget showed.
            data = Uri.parse("garvivo://action?type=SHAKE/ENTER_SHAKE_N_BANK&entryPoint=android_widget")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Request code 0 and an identical intent give one shared PendingIntent for all widget ids,
        // and an explicit mutability flag is required when targeting Android 12 or later.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        views.setOnClickPendingIntent(R.id.leaderboard_widget_container, pendingIntent)
        // These conditions must stay in step with the when above, since each branch wires the
        // button of the layout that branch inflated.
        if (count == null || leaderboardUsers == null || currentUser == null) {
            views.setOnClickPendingIntent(R.id.leaderboard_login_button, pendingIntent)
        } else if (count == 0) {
            views.setOnClickPendingIntent(R.id.leaderboard_use_card_button, pendingIntent)
        } else {
            views.setOnClickPendingIntent(R.id.leaderboard_shake_button, pendingIntent)
        }

        // This replaces the widget's whole view with the newly built RemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}

private fun createLeaderboardErrorView(context: Context): RemoteViews {
    return RemoteViews(context.packageName, R.layout.shake_leaderboard_widget_error)
}

private fun createLeaderboardZeroCountView(
    context: Context,
    leaderboard: List<LeaderboardUserInfo>,
    userInfo: UserInfo
): RemoteViews {
    return RemoteViews(context.packageName, R.layout.shake_leaderboard_widget_zero).apply {
        populateLeaderboardData(this, leaderboard, userInfo, context)
    }
}

private fun createLeaderboardCountView(
    context: Context,
    count: Int,
    leaderboard: List<LeaderboardUserInfo>,
    userInfo: UserInfo
): RemoteViews {
    return RemoteViews(context.packageName, R.layout.shake_leaderboard_widget_with_count).apply {
        setTextViewText(R.id.leaderboard_shake_count, count.toString())
        // Only a count of exactly 1 takes the singular string, and any other value reaching here
        // takes the plural.
        setTextViewText(
            R.id.leaderboard_shake_description,
            if (count == 1)
                context.getString(R.string.widget_shake_awaiting)
            else
                context.getString(R.string.widget_shakes_awaiting)
        )
        populateLeaderboardData(this, leaderboard, userInfo, context)
    }
}

private fun populateLeaderboardData(
    views: RemoteViews,
    leaderboard: List<LeaderboardUserInfo>,
    userInfo: UserInfo,
    context: Context
) {
    // The list is taken in the order given, and a shorter list just yields fewer rows: with two
    // users, rows 0 and 1 are filled and row 2 is hidden below.
    val top3Users = leaderboard.take(3)
    // Membership is decided by userId alone, so a matching id counts as the current user whatever
    // the name.
    val currentUserInTop3 = top3Users.any { it.userId == userInfo.userId }

    top3Users.forEachIndexed { index, user ->
        setLeaderboardRow(index, views, user, userInfo)
    }

    // Hide unused rows
    for (i in top3Users.size until 3) {
        // Rows past the list size are set GONE so only rows with data appear.
        views.setViewVisibility(leaderboardRows[i], View.GONE)
    }

    // If current user is not in top 3, show separately
    if (!currentUserInTop3) {
        // The separate user row shows name and reward but no position.
        views.apply {
            setViewVisibility(R.id.leaderboard_row_user, View.VISIBLE)
            setTextViewText(R.id.leaderboard_name_user, userInfo.name)
            // The format gives two decimals after a literal dollar sign, for example 3.5 becomes
            // "$3.50", with the decimal separator taken from the default locale.
            setTextViewText(
                R.id.leaderboard_reward_user,
                String.format("$%.2f", userInfo.rewardEarnedInDollar)
            )
        }
    } else {
        // Hidden when the user already has a top-three row, so they are not listed twice.
        views.setViewVisibility(R.id.leaderboard_row_user, View.GONE)
    }
}

/**
 * index must be 0, 1 or 2, because a larger value throws on the three-element id arrays.
 */
private fun setLeaderboardRow(index: Int, views: RemoteViews, user: LeaderboardUserInfo, currentUser: UserInfo) {
    views.setViewVisibility(leaderboardRows[index], View.VISIBLE)
    // The shown position comes from the data rather than from index, so it can differ from the row
    // number.
    views.setTextViewText(leaderboardPositions[index], user.position.toString())
    views.setTextViewText(leaderboardNames[index], user.name)
    views.setTextViewText(leaderboardRewards[index], String.format("$%.2f", user.rewardEarnedInDollar))

    // Highlight current user
    if (user.userId == currentUser.userId) {
        // setInt calls the view's setBackgroundResource method by name, and both branches set a
        // background explicitly so a row's look never depends on the layout default.
        views.setInt(
            leaderboardPositions[index],
            "setBackgroundResource",
            R.drawable.leaderboard_position_highlight
        )
    } else {
        views.setInt(
            leaderboardPositions[index],
            "setBackgroundResource",
            R.drawable.leaderboard_position_default
        )
    }
}

/**
 * The four arrays are parallel: entry i of each is a view of row i, so they must keep the same
 * order and exactly three entries to match the hard-coded 3 above.
 */
internal val leaderboardRows = arrayOf(
    R.id.leaderboard_row_1,
    R.id.leaderboard_row_2,
    R.id.leaderboard_row_3
)

internal val leaderboardPositions = arrayOf(
    R.id.leaderboard_position_1,
    R.id.leaderboard_position_2,
    R.id.leaderboard_position_3
)

internal val leaderboardNames = arrayOf(
    R.id.leaderboard_name_1,
    R.id.leaderboard_name_2,
    R.id.leaderboard_name_3
)

internal val leaderboardRewards = arrayOf(
    R.id.leaderboard_reward_1,
    R.id.leaderboard_reward_2,
    R.id.leaderboard_reward_3
)
