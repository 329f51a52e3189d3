/*
 * Immutable leaderboard row holding a user's name, dollar reward, id and position.
 */
package com.garvivo.widget.shake

data class LeaderboardUserInfo(
    val name: String,
    val rewardEarnedInDollar: Double,
    val userId: String,
    val position: Int
)
