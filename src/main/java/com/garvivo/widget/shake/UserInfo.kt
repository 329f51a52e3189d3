/*
 * Holds the current user's name, dollar reward and id, and the leaderboard matches rows to this
 * user by userId.
 */
package com.garvivo.widget.shake

data class UserInfo(
    val name: String,
    val rewardEarnedInDollar: Double,
    val userId: String
)
