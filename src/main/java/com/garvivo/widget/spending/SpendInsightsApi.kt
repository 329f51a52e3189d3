/*
 * Fetches today's spending summary for the widget by adding a todayDate query parameter to the
 * daily route, sending it through Network.executeRequest, and decoding the JSON body into
 * SpendingWidgetResponse. A null body or any failure returns null.
 */
package com.garvivo.widget.spending

import android.content.Context
import android.net.Uri
import com.garvivo.widget.Network
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json

/**
 * A wrapper object for making http requests to SpendInsights service
 */
internal object SpendInsightsApi {

    /**
     * Keys in the response that the model lacks are skipped instead of failing the decode.
     */
    private val jsonParser = Json { ignoreUnknownKeys = true }

    /**
     * Make a request to [DAILY_SPENDING_ROUTE], returns [SpendingWidgetResponse] if the request succeeded.
     */
    suspend fun getDailySpending(context: Context): SpendingWidgetResponse? {
        return try {
            // Formatted as MM-dd-yyyy with the US locale, in the device's time zone.
            val todayDate = LocalDate.now(ZoneId.systemDefault()).format(todayDateFormatter)
            val endpointWithDate =
                "${Uri.parse(DAILY_SPENDING_ROUTE).buildUpon().appendQueryParameter("todayDate", todayDate).build()}"
            val response = Network.executeRequest(context, endpointWithDate)
            if (response != null) {
                jsonParser.decodeFromString(SpendingWidgetResponse.serializer(), response)
            } else {
                null
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of
            // becoming a null result.
            throw e
        } catch (e: Exception) {
            null
        }
    }

    private const val DAILY_SPENDING_ROUTE = "/spend-insights/v1/spending/widget/daily"

    /**
     * Date pattern for querying
     */
    private val todayDateFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.US)
}
