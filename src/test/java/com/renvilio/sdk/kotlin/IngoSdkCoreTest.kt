/*
 * Exercises the SDK's Kotlin core without screens. Each test initializes the SDK against a
 * ChecksServer through initializeIngoSdk, fetches use cases and repositories from the process-wide
 * ingoApplicationState map, and checks the Either each call returns. right() unwraps a success and
 * error<E>() casts a left ApiFailure's error response to the expected class, so any other outcome
 * fails with a ClassCastException. setUp only initializes, so a test calls authorize before other
 * calls; the first test shows a 401 beforehand. Analytics events are collected into events, and a
 * location permission and last known fix are set for calls that need the location.
 */
package com.renvilio.sdk.kotlin

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.garvivo.host.StandInServers
import com.renvilio.host.ChecksServer
import com.renvilio.sdk.kotlin.common.DeviceInfo
import com.renvilio.sdk.kotlin.common.IngoSdkConfiguration
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalyticsManager
import com.renvilio.sdk.kotlin.common.constants.InDaysFundsTiming
import com.renvilio.sdk.kotlin.common.constants.InMinutesFundsTiming
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.response.*
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeUseCase
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeUseCaseParameters
import com.renvilio.sdk.kotlin.common.features.blackbox.BlackBoxProvider
import com.renvilio.sdk.kotlin.common.features.check_images.CheckImagesRepository
import com.renvilio.sdk.kotlin.common.features.configuration.ConfigurationRepository
import com.renvilio.sdk.kotlin.common.features.configuration.GetConfigurationUseCase
import com.renvilio.sdk.kotlin.common.features.confirm_amount.ConfirmAmountRepository
import com.renvilio.sdk.kotlin.common.features.customer.CustomerRepository
import com.renvilio.sdk.kotlin.common.features.customer.GetCustomerUseCase
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.CustomerEnrollmentRepository
import com.renvilio.sdk.kotlin.common.features.history.TransactionHistoryRepository
import com.renvilio.sdk.kotlin.common.features.html_content.GetHtmlContentUseCase
import com.renvilio.sdk.kotlin.common.features.identity_documents.UploadIdentityDocumentsUseCase
import com.renvilio.sdk.kotlin.common.features.identity_documents.UploadIdentityDocumentsUseCaseParameters
import com.renvilio.sdk.kotlin.common.features.legal_documents.LegalDocumentsRepository
import com.renvilio.sdk.kotlin.common.features.location.LocationDataException
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationParameters
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationUseCase
import com.renvilio.sdk.kotlin.common.features.submit_transaction.SubmitTransactionRepository
import com.renvilio.sdk.kotlin.common.features.transaction_image.TransactionImageRepository
import com.renvilio.sdk.kotlin.common.features.transaction_status.TransactionStatusRepository
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.ApplyPromoCodeUseCase
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.ApplyPromoCodeUseCaseParameters
import com.renvilio.sdk.kotlin.common.features.void_image.VoidImageRepository
import com.renvilio.sdk.kotlin.common.model.result.BaseIngoSdkResult
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.initializeIngoSdk
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.json
import com.renvilio.sdk.kotlin.ux.textmachine.AmountInputTextMachine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.UnknownHostException
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class IngoSdkCoreTest {
    /**
     * JUnit builds a new instance for each test, so each one starts from a fresh server.
     */
    private val server = ChecksServer()
    /**
     * Each event is stored as its name and its Url property joined by a space; an event without a
     * Url records the text null.
     */
    private val events = mutableListOf<String>()
    private lateinit var customer: ChecksServer.Customer

    @Before
    fun setUp() {
        StandInServers.register("checks.example", server)
        customer = server.addCustomer("c1", "Ada", "Lee", "ada@mail.example")
        server.addAccount(customer, "a1", "Everyday card", "visa")
        server.issueSession("s1", "c1")
        // A promo code worth 500 cents; the promo test applies it in lower case.
        server.promoCodes["FREE5"] = 500
        IngoAnalyticsManager.setAnalytics(object : IngoAnalytics {
            override fun trackEvent(name: String, properties: Map<String, String>?) {
                events += "$name ${properties?.get("Url")}"
            }
        })
        // Called again by the network-failure test to point the SDK at other hosts.
        start("https://checks.example/mobile-sdk/")
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0; time = 1_000 }
        )
    }

    private fun start(baseUrl: String) {
        initializeIngoSdk(
            IngoSdkConfiguration.Builder()
                .sdkAuthorizationToken("s1")
                .baseUrl(baseUrl)
                .deviceBlackBox(object : BlackBoxProvider {
                    override val blackBox = "bb-1"
                })
                .deviceInfo(DeviceInfo("Android", "15", "Pixel", "token"))
                .customerId("c1")
                .build()
        )
        // Done on every start, after initializeIngoSdk, so the application Context entry is
        // present whichever host was configured last.
        ingoApplicationState = ingoApplicationState +
            (Context::class to ApplicationProvider.getApplicationContext<Application>())
    }

    /**
     * Looks a dependency up by its class in ingoApplicationState; a missing entry fails on the
     * cast.
     */
    private inline fun <reified T : Any> get() = ingoApplicationState[T::class] as T

    /**
     * Runs the authorization use case and returns what its callback received; the !! expects the
     * callback to have run before runBlocking returns.
     */
    private fun authorize(): Either<Failure, Any> = runBlocking {
        var result: Either<Failure, Any>? = null
        SdkAuthorizationUseCase()(SdkAuthorizationParameters("1.0", "garvivo", "2.0")) { result = it }
        result!!
    }

    /**
     * Throws ClassCastException if the result is a Left.
     */
    private fun <T> Either<Failure, T>.right(): T = (this as Either.Right).value

    /**
     * The Left must hold an ApiFailure whose throwable carries an errorResponse of type E; any
     * other outcome throws, and that is how the tests assert the kind of error.
     */
    private inline fun <reified E : ErrorResponse> Either<Failure, *>.error(): E =
        ((this as Either.Left).value as ApiFailure).apiErrorThrowable.errorResponse as E

    /** A JPEG frame whose comment segment carries the amount printed on the check. */
    private fun check(amount: String = "") = Base64.getMimeEncoder().encodeToString(
        byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xFE.toByte(), 0, (amount.length + 2).toByte()) +
            amount.toByteArray() + byteArrayOf(0xFF.toByte(), 0xD9.toByte())
    )

    /**
     * Uploads two blank frames and confirms the given amount, returning the reference for tests
     * that start past confirmation.
     */
    private fun confirmedTransaction(amount: Long): String = runBlocking {
        val trn = get<CheckImagesRepository>().uploadCheckImages(check(), check()).right().transactionReferenceNumber
        get<ConfirmAmountRepository>().confirmAmount(amount, trn).right()
        trn
    }

    @Test
    fun authorizesThenLoadsConfigurationAndCustomer() = runBlocking<Unit> {
        // Before authorize the session is refused with a 401; that failed request is the
        // ApiRequestFailed event checked below.
        val before = get<ConfigurationRepository>().getConfiguration().error<UnauthorizedResponse>()
        assertEquals(401, before.status)
        assertTrue(authorize() is Either.Right<*>)

        // The use cases return nothing here; the test reads their results afterwards from
        // IngoUxState.
        GetConfigurationUseCase()(Unit)
        GetCustomerUseCase()(Unit)
        val state = get<IngoUxState>()
        // 500 cents is the configured minimum, and the deposit test's 499 falls one cent below it.
        assertEquals(500L, state.configurationResponse()!!.checkAmountLimits.minimumAmountInCents)
        assertEquals("(555) 010-0100", state.configurationResponse()!!.customerServiceConfiguration.phoneSupport.number)
        assertEquals(listOf("a1"), state.customerResponse()!!.accounts.map { it.accountId })
        // Recorded as the event name plus the request URL, in the format set up by the analytics
        // in setUp.
        assertTrue(events.contains("ApiRequestFailed https://checks.example/mobile-sdk/configuration"))

        // an API error becomes the exit result the host app receives
        val result = before.mapToSdkResult("CAPTURE_CHECK_IMAGES", 5L, null)
        val encoded = json.encodeToString(BaseIngoSdkResult.serializer(), result)
        // The message is the whole encoded JSON, so a failed check shows the type discriminator
        // and exit code actually produced.
        assertTrue(encoded, encoded.contains("\"type\":\"IngoSdkResult\"") && encoded.contains("\"exitCode\":\"UNAUTHORIZED\""))
        assertTrue(encoded.contains("\"customerIdentifier\":\"c1\""))
    }

    @Test
    fun authorizationNeedsTheSessionIssuedForTheCustomer() {
        // Reissuing s1 for another customer makes authorization refuse it; issuing it back to c1
        // makes the same call succeed.
        server.issueSession("s1", "someone-else")
        val refused: Either<Failure, *> = authorize()
        assertTrue(refused.error<UnauthorizedResponse>().detail.isNotEmpty())
        server.issueSession("s1", "c1")
        assertTrue(authorize() is Either.Right<*>)
    }

    @Test
    fun legalDocumentsThenEnrollmentRouteTheCustomer() = runBlocking<Unit> {
        // The customer lookup is expected to report pending documents before it reports missing
        // enrollment.
        server.addPendingDocument(customer, "checks.example", "d1", "TERMS", "Terms", "<h1>Terms</h1>")
        server.addPendingDocument(customer, "checks.example", "d2", "PRIVACY", "Privacy", "<h1>Privacy</h1>")
        customer.enrolled = false
        authorize()

        val pending = get<CustomerRepository>().getCustomer().error<LegalDocumentsPendingAcceptanceResponse>()
        val first = pending.pendingLegalDocuments.first()
        var html: Either<Failure, String>? = null
        // The document's url is fetched as raw HTML and returned unchanged as a String.
        GetHtmlContentUseCase()(first.url) { html = it }
        assertEquals("<h1>Terms</h1>", html!!.right())

        val documents = get<LegalDocumentsRepository>()
        // Accepting d1 is answered with an error that lists the documents still pending, here only
        // d2.
        val next = documents.acceptLegalDocument(first).error<LegalDocumentsPendingAcceptanceResponse>()
        assertEquals(listOf("d2"), next.pendingLegalDocuments.map { it.documentId })
        // Declining d2 succeeds and is recorded by the server.
        assertTrue(documents.declineLegalDocument(next.pendingLegalDocuments.first()) is Either.Right<*>)
        assertEquals(listOf("d2"), customer.declinedDocuments)
        // Accepting the last document yields the enrollment-not-complete error, which is this
        // customer's next step.
        documents.acceptLegalDocument(next.pendingLegalDocuments.first()).error<CustomerEnrollmentNotCompleteResponse>()

        val enrollment = get<CustomerEnrollmentRepository>()
        // A three-digit SSN fails input validation; the nine-digit one then succeeds and returns
        // the accounts.
        val invalid = enrollment.enrollCustomer("123", "01012000", "5550100100").error<GenericErrorResponse>()
        assertEquals(ErrorResponse.INPUT_VALIDATION_ERROR, invalid.errorCode)
        assertEquals(listOf("a1"), enrollment.enrollCustomer("123456789", "01012000", "5550100100").right().accounts!!.map { it.accountId })
        // The latitude is cut out of the serialized geoLocation text and must equal the 40.7 fix
        // set in setUp.
        assertEquals(40.7, customer.enrollment!!["geoLocation"].toString().substringAfter("latitude\":").substringBefore(",").toDouble(), 0.0)
        assertEquals("c1", get<CustomerRepository>().getCustomer().right().customerId)
    }

    @Test
    fun depositInDaysWithPromoCode() = runBlocking<Unit> {
        authorize()
        // The front frame's comment carries 12500, which comes back as the OCR amount in cents.
        val ocr = get<CheckImagesRepository>().uploadCheckImages(check("12500"), check()).right()
        assertEquals(12500L, ocr.ocrAmountInCents)
        val trn = ocr.transactionReferenceNumber

        val amounts = get<ConfirmAmountRepository>()
        // 499 cents is one below the 500-cent minimum from the configuration.
        amounts.confirmAmount(499, trn).error<LoadAmountLessThanMinimumErrorResponse>()
        val confirmed = amounts.confirmAmount(12500, trn).right()
        // The in-minutes option costs 250 cents, so 12500 - 250 = 12250; the in-days total stays
        // at the full 12500.
        assertEquals(250L, confirmed.inMinutesFees.feeAmountInCents)
        assertEquals(12250L, confirmed.inMinutesFees.totalAmountMinusFeesInCents)
        assertEquals(12500L, confirmed.inDaysFees.totalAmountMinusFeesInCents)

        var invalid: Either<Failure, *>? = null
        AddPromoCodeUseCase()(AddPromoCodeUseCaseParameters(trn, "NOPE", "a1")) { invalid = it }
        assertEquals("This promo code is not valid.", (invalid!!.error<InvalidPromoCodeResponse>()).detail)
        var promo: Either<Failure, *>? = null
        // The code is entered in lower case and still applies, and the load amount stays 12500.
        ApplyPromoCodeUseCase()(ApplyPromoCodeUseCaseParameters(trn, "free5", "a1")) { promo = it }
        assertEquals(12500, (promo!!.right() as com.renvilio.sdk.kotlin.common.features.validate_promo_code.model.PromoCodeResponse).loadAmountInCents)

        // Submitted with no promo code, to account a1, with funds in days; the same reference
        // comes back.
        assertEquals(trn, get<SubmitTransactionRepository>().submitTransaction(trn, "", "a1", InDaysFundsTiming).right().transactionReferenceNumber)
        assertEquals("Check in review", get<TransactionStatusRepository>().getTransactionStatus(trn).right().title)
        val history = get<TransactionHistoryRepository>().getTransactionHistory(1, 10).right()
        assertTrue(history.transactions.single().isCreditPending())
        assertEquals(12500L, history.transactions.single().fundingDestinations.single().amountInCents)
        // The stored front image comes back as the same bytes that were uploaded.
        assertEquals(Base64.getMimeDecoder().decode(check("12500")).toList(), get<TransactionImageRepository>().getTransactionImage(trn).right().toList())

        // settle forces the transaction's state on the server; LOAD_FAILED turns the status call
        // into a load-failure error, and IN_REVIEW makes the customer lookup report the open
        // transaction.
        server.settle(trn, "LOAD_FAILED")
        get<TransactionStatusRepository>().getTransactionStatus(trn).error<TransactionLoadFailureErrorResponse>()
        server.settle(trn, "IN_REVIEW")
        assertEquals(trn, get<CustomerRepository>().getCustomer().error<TransactionInReviewResponse>().transactionReferenceNumber)
    }

    @Test
    fun depositInMinutesNeedsTheVoidedCheck() = runBlocking<Unit> {
        authorize()
        val trn = confirmedTransaction(10_000)
        // In-minutes funding is accepted but leaves the transaction waiting for a voided check,
        // which the customer lookup then reports.
        get<SubmitTransactionRepository>().submitTransaction(trn, "FREE5", "a1", InMinutesFundsTiming).right()
        assertEquals(trn, get<CustomerRepository>().getCustomer().error<VoidImageRequiredResponse>().transaction.transactionReferenceNumber)

        val voids = get<VoidImageRepository>()
        // The text body is soft-declined; a proper frame then completes the deposit, and the
        // status changes to Funds loaded.
        voids.uploadVoidImage(trn, "not an image").error<VoidImageSoftDeclinedResponse>()
        assertEquals(trn, voids.uploadVoidImage(trn, check()).right().transactionReferenceNumber)
        assertEquals("Funds loaded", get<TransactionStatusRepository>().getTransactionStatus(trn).right().title)
        assertTrue(get<TransactionHistoryRepository>().getTransactionHistory(1, 10).right().transactions.single().isCompleted())
    }

    @Test
    fun largeCheckNeedsIdentityVerification() = runBlocking<Unit> {
        authorize()
        val trn = confirmedTransaction(150_000)
        // At 150_000 cents, submit is answered with an identity verification requirement.
        get<SubmitTransactionRepository>().submitTransaction(trn, "", "a1", InDaysFundsTiming).error<IdentityVerificationRequiredResponse>()

        var uploaded: Either<Failure, *>? = null
        UploadIdentityDocumentsUseCase()(UploadIdentityDocumentsUseCaseParameters(check(), check(), check())) { uploaded = it }
        assertTrue(uploaded!!.right().toString().contains("Documents received"))
        get<CustomerRepository>().getCustomer().error<IdentityVerificationInProgressErrorResponse>()
        // A rejected review turns the same submission into an identity verification failure.
        server.reviewIdentity("c1", approved = false)
        get<SubmitTransactionRepository>().submitTransaction(trn, "", "a1", InDaysFundsTiming).error<IdentityVerificationFailureResponse>()
    }

    @Test
    fun openTransactionsAndExpiredSessionsAreTheirErrors() = runBlocking<Unit> {
        authorize()
        val trn = confirmedTransaction(10_000)
        // Re-confirming at 300_000 cents is declined.
        get<ConfirmAmountRepository>().confirmAmount(300_000, trn).error<TransactionDeclinedErrorResponse>()
        server.settle(trn, "IN_PROGRESS")
        assertEquals(trn, get<CustomerRepository>().getCustomer().error<TransactionInProgressResponse>().transaction.transactionReferenceNumber)
        server.settle(trn, "VOID_IN_REVIEW")
        get<CustomerRepository>().getCustomer().error<VoidImageInReviewResponse>()
        // A negative lifetime makes the current session count as expired on the next call.
        server.sessionLifetimeMillis = -1
        get<CustomerRepository>().getCustomer().error<SessionTimeoutResponse>()
    }

    @Test
    fun unreadableImagesAndMissingLocationAreFailures() = runBlocking<Unit> {
        authorize()
        val images = get<CheckImagesRepository>()
        // Only the back image differs from check(), and the error names just BACK.
        assertEquals(listOf("BACK"), images.uploadCheckImages(check(), "bm90IGEganBlZw==").error<ImageValidationFailureResponse>().invalidImages)
        // With the limit lowered to 10 bytes, the upload is expected to fail to persist rather
        // than fail validation.
        server.maxImageBytes = 10
        images.uploadCheckImages(check("1"), check("2")).error<ImagePersistenceFailureResponse>()

        shadowOf(ApplicationProvider.getApplicationContext<Application>()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Without location the Left holds a FeatureFailure wrapping LocationDataException, not an
        // ApiFailure.
        val noLocation = images.uploadCheckImages(check(), check()) as Either.Left<*>
        assertTrue((noLocation.value as Failure.FeatureFailure).throwable is LocationDataException)
    }

    @Test
    fun nonJsonErrorBodyAndNetworkFailureArriveAsFeatureFailures() = runBlocking<Unit> {
        // Every request to this host gets a 502 with an HTML body, which is not a JSON error
        // response.
        StandInServers.register("uat.checks.example") { exchange ->
            val page = "<html>Bad gateway</html>".toByteArray()
            exchange.sendResponseHeaders(502, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        start("https://uat.checks.example/mobile-sdk/")
        val badGateway = authorize() as Either.Left<*>
        // The unparsable body becomes a FeatureFailure carrying a throwable, not an ApiFailure.
        assertTrue(badGateway.value !is ApiFailure && (badGateway.value as Failure.FeatureFailure).throwable != null)

        // The .invalid top-level domain is reserved and never resolves, so the request fails with
        // UnknownHostException.
        start("https://nowhere.invalid/mobile-sdk/")
        val offline = authorize() as Either.Left<*>
        assertTrue((offline.value as Failure.FeatureFailure).throwable is UnknownHostException)
    }

    @Test
    fun amountInputIsFormattedAsDollars() {
        // Digits are read as cents: empty gives $0.00, 5 gives $0.05, leading zeros drop so that
        // 00100 gives $1.00, and 123456789 gains thousands separators.
        assertEquals("$0.00", AmountInputTextMachine("").formattedTextString)
        assertEquals("$0.05", AmountInputTextMachine("5").formattedTextString)
        assertEquals("$1.00", AmountInputTextMachine("00100").formattedTextString)
        assertEquals("$1,234,567.89", AmountInputTextMachine("123456789").formattedTextString)
        // fold runs the second lambda for a Right, so null comes back.
        assertNull(Either.Right(1).fold({ it }, { null }))
    }
}
