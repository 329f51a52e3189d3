package com.garvivo.widget.shake

internal data class UserInfo(
    val name: String,
    val rewardEarnedInDollar: Double,
    val userId: String
)
