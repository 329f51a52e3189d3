/*
 * Completes a submission with data the caller does not pass: it fetches the device location first,
 * stops with a failure when there is none, and otherwise builds the request and hands it to the
 * API.
 */
package com.renvilio.sdk.kotlin.common.features.submit_transaction

import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.location.LocationDataException
import com.renvilio.sdk.kotlin.common.features.location.LocationProvider
import com.renvilio.sdk.kotlin.common.features.submit_transaction.model.SubmitTransactionRequest
import com.renvilio.sdk.kotlin.common.features.submit_transaction.model.SubmitTransactionResponse

internal class SubmitTransactionRepositoryImpl(
    private val api: SubmitTransactionApi,
    private val locationProvider: LocationProvider
) : SubmitTransactionRepository {
    override suspend fun submitTransaction(
        transactionReferenceNumber: String,
        promoCode: String,
        accountIdentifier: String,
        fundsTiming: FundsTiming
    ): Either<Failure, SubmitTransactionResponse> {
        // With no location no request is sent; the failure is an anonymous FeatureFailure holding
        // a LocationDataException, so callers can match it only as a FeatureFailure.
        val location = locationProvider.getLocationData()
            ?: return Either.Left(object : Failure.FeatureFailure(LocationDataException()) {})
        // The arguments are positional, so their order must follow the request's constructor;
        // fundsTiming goes out as its apiValue.
        return api.submitTransaction(
            SubmitTransactionRequest(transactionReferenceNumber, promoCode, accountIdentifier, fundsTiming.apiValue, location)
        )
    }
}
