/*
 * Fetches shake widget data from two backend endpoints on a background coroutine scope and passes
 * the results to callbacks. Both suspend fetchers turn a failed request or a parse error into null
 * instead of throwing. fetchLeaderboardData runs both fetchers at once and reports only after both
 * finish. Callbacks run on an IO thread, not the main thread.
 */
package com.garvivo.widget.shake

import android.content.Context
import com.garvivo.widget.Network
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

object ShakeApi {

    /**
     * SupervisorJob keeps one failed launch from cancelling the shared scope, so later fetches
     * still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun fetchPendingShakeCount(context: Context, callback: (Int?) -> Unit) {
        scope.launch { callback(fetchPendingShakeCountSuspend(context)) }
    }

    fun fetchLeaderboardData(
        context: Context,
        callback: (Int?, List<LeaderboardUserInfo>?, UserInfo?) -> Unit
    ) {
        scope.launch {
            // Both requests start at once, so the total wait is that of the slower request rather
            // than the sum of the two.
            val countDeferred = async { fetchPendingShakeCountSuspend(context) }
            val leaderboardDeferred = async { fetchTopShakersSuspend(context) }
            // Awaiting the same Deferred twice returns its stored result without sending a second
            // request.
            callback(
                countDeferred.await(),
                leaderboardDeferred.await().first,
                leaderboardDeferred.await().second
            )
        }
    }

    private suspend fun fetchPendingShakeCountSuspend(context: Context): Int? {
        return try {
            val responseBody =
                Network.executeRequest(context, "/v1/shake/widget/pending-count") ?: return null
            JSONObject(responseBody).getInt("count")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private suspend fun fetchTopShakersSuspend(
        context: Context
    ): Pair<List<LeaderboardUserInfo>?, UserInfo?> {
        return try {
            val responseBody = Network.executeRequest(
                context,
                "/v1/shake/widget/top-shakers"
            ) ?: return Pair(null, null)

            val json = JSONObject(responseBody)
            val leaderboardArray = json.getJSONArray("leaderboard")
            // Every entry needs all four fields; one malformed entry throws and discards the whole
            // list.
            val leaderboard = (0 until leaderboardArray.length()).map { i ->
                val userJson = leaderboardArray.getJSONObject(i)
                LeaderboardUserInfo(
                    name = userJson.getString("name"),
                    rewardEarnedInDollar = userJson.getDouble("rewardEarnedInDollar"),
                    userId = userJson.getString("userId"),
                    position = userJson.getInt("position")
                )
            }
            val currentUserJson = json.getJSONObject("currentUserData")
            val currentUserData = UserInfo(
                name = currentUserJson.getString("name"),
                rewardEarnedInDollar = currentUserJson.getDouble("rewardEarnedInDollar"),
                userId = currentUserJson.getString("userId")
            )
            Pair(leaderboard, currentUserData)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure makes both halves null, so the leaderboard and the current user succeed
            // or fail together.
            Pair(null, null)
        }
    }
}
