/*
 * Builds the SDK's object graph and hands it out through a map keyed by class. initializeIngoSdk
 * takes a configuration and creates one HTTP client and one location provider. It builds every
 * network API object on those, wraps each API in its repository, and swaps the finished map in
 * with a single assignment. get() reads that map by the reified type argument, so lookups return
 * registered objects only after initialization has run. The shared Json settings and the timeout
 * constant are module-wide values, and IngoSdkTheme.toString encodes through the same Json
 * instance.
 */
package com.renvilio.sdk.kotlin.ux

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalyticsManager
import com.renvilio.sdk.kotlin.common.core.IngoDispatchers
import com.renvilio.sdk.kotlin.common.core.IngoDispatchersImpl
import com.renvilio.sdk.kotlin.common.core.logging.IngoLogger
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeApi
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeRepository
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.check_images.CheckImagesApi
import com.renvilio.sdk.kotlin.common.features.check_images.CheckImagesRepository
import com.renvilio.sdk.kotlin.common.features.check_images.CheckImagesRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.configuration.ConfigurationApi
import com.renvilio.sdk.kotlin.common.features.configuration.ConfigurationRepository
import com.renvilio.sdk.kotlin.common.features.configuration.ConfigurationRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.confirm_amount.ConfirmAmountApi
import com.renvilio.sdk.kotlin.common.features.confirm_amount.ConfirmAmountRepository
import com.renvilio.sdk.kotlin.common.features.confirm_amount.ConfirmAmountRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.customer.CustomerApi
import com.renvilio.sdk.kotlin.common.features.customer.CustomerRepository
import com.renvilio.sdk.kotlin.common.features.customer.CustomerRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.CustomerEnrollmentApi
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.CustomerEnrollmentRepository
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.CustomerEnrollmentRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.history.TransactionHistoryApi
import com.renvilio.sdk.kotlin.common.features.history.TransactionHistoryRepository
import com.renvilio.sdk.kotlin.common.features.history.TransactionHistoryRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.html_content.HtmlContentApi
import com.renvilio.sdk.kotlin.common.features.html_content.HtmlContentRepository
import com.renvilio.sdk.kotlin.common.features.html_content.HtmlContentRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.identity_documents.IdentityDocumentsApi
import com.renvilio.sdk.kotlin.common.features.identity_documents.IdentityDocumentsRepository
import com.renvilio.sdk.kotlin.common.features.identity_documents.IdentityDocumentsRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.legal_documents.LegalDocumentRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.legal_documents.LegalDocumentsApi
import com.renvilio.sdk.kotlin.common.features.legal_documents.LegalDocumentsRepository
import com.renvilio.sdk.kotlin.common.features.location.LocationProvider
import com.renvilio.sdk.kotlin.common.features.location.LocationProviderImpl
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationApi
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationRepository
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.submit_transaction.SubmitTransactionApi
import com.renvilio.sdk.kotlin.common.features.submit_transaction.SubmitTransactionRepository
import com.renvilio.sdk.kotlin.common.features.submit_transaction.SubmitTransactionRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.transaction_image.TransactionImageApi
import com.renvilio.sdk.kotlin.common.features.transaction_image.TransactionImageRepository
import com.renvilio.sdk.kotlin.common.features.transaction_image.TransactionImageRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.transaction_status.TransactionStatusApi
import com.renvilio.sdk.kotlin.common.features.transaction_status.TransactionStatusRepository
import com.renvilio.sdk.kotlin.common.features.transaction_status.TransactionStatusRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.PromoCodeApi
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.PromoCodeRepository
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.PromoCodeRepositoryImpl
import com.renvilio.sdk.kotlin.common.features.void_image.VoidImageApi
import com.renvilio.sdk.kotlin.common.features.void_image.VoidImageRepository
import com.renvilio.sdk.kotlin.common.features.void_image.VoidImageRepositoryImpl
import io.ktor.client.HttpClient
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlin.reflect.KClass

// -----
// Simple service locator. initializeIngoSdk() registers every API,
// repository and shared dependency keyed by its type; get() looks
// them up again.
// -----


internal val ingoLogging = IngoLogger()
/**
 * Starts empty, and initializeIngoSdk replaces the whole reference instead of editing entries. A
 * second call therefore leaves objects fetched earlier pointing at the old graph, while later
 * get() calls return the new one. Keys are exact KClass values, such as CustomerRepository and not
 * CustomerRepositoryImpl.
 */
internal var ingoApplicationState: Map<KClass<*>, Any> = emptyMap()

/**
 * The opt-in is needed because useAlternativeNames is marked experimental in
 * kotlinx.serialization.
 */
@OptIn(ExperimentalSerializationApi::class)
internal val json = Json {
    // Lenient parsing accepts relaxed JSON input, such as unquoted keys or string values, instead
    // of failing.
    isLenient = true
    // Properties in a payload that have no matching field are skipped, so extra server fields do
    // not cause decode errors.
    ignoreUnknownKeys = true
    // With this off, @JsonNames aliases are not consulted and only each property's primary serial
    // name is matched.
    useAlternativeNames = false
}


/**
 * 60_000 milliseconds is one minute.
 */
internal const val HttpTimeoutValueMs = 60_000L


/**
 * Uses T::class as the map key, so callers must ask for the type an entry was registered under,
 * e.g. get<CustomerRepository>() and not the Impl class. Before initializeIngoSdk runs, the map is
 * empty and no lookup can find an entry.
 */
internal inline fun <reified T : Any> get(): T {
    // The map's values are typed Any, so this cast relies on every entry having been stored under
    // a key its object actually implements, as each pair in initializeIngoSdk does.
    @Suppress("UNCHECKED_CAST")
    return ingoApplicationState[T::class] as T
}

/**
 * The order matters. Logging is switched first, the shared client and location provider come next,
 * and the APIs that repositories need are built before the map, because repositories take them in
 * their constructors. CustomerApi, CheckImagesApi and ConfirmAmountApi are built inline in the
 * map, since their repositories take no arguments. Sixteen feature groups of two entries, six core
 * entries and one analytics entry make 39 entries.
 */
fun initializeIngoSdk(configuration: IngoBaseConfiguration) {
    // Set before the debug line below so that line obeys the configured flag.
    ingoLogging.enabled = configuration.loggingEnabled
    ingoLogging.d("initializeIngoSdk configuration -> $configuration")
    // One client serves every API and is also registered under HttpClient, so all network calls
    // share its setup. The same logging flag is passed in so HTTP logging follows the SDK switch.
    val httpClient = createJsonHttpClient(configuration.loggingEnabled)
    // This single instance is registered under LocationProvider and also given to the enrollment
    // and submit-transaction repositories, so all three uses see the same object.
    val locationProvider = LocationProviderImpl()
    // Kept in a local so the SdkAuthorizationApi entry and SdkAuthorizationRepositoryImpl share
    // one instance; the same pattern holds for the other API locals below.
    val sdkAuthorizationApi = SdkAuthorizationApi(
        configuration = configuration,
        client = httpClient,
    )
    // ConfigurationRepositoryImpl is built without arguments, so this API reaches other code only
    // through its map entry.
    val configurationApi = ConfigurationApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    val legalDocumentsApi = LegalDocumentsApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    // Its repository also receives the shared location provider alongside this API.
    val customerEnrollmentApi = CustomerEnrollmentApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    // The two promo APIs stay separate. This one goes to AddPromoCodeRepositoryImpl, and
    // PromoCodeApi below goes to PromoCodeRepositoryImpl, although both repositories name the
    // parameter promoCodeApi.
    val addPromoCodeApi = AddPromoCodeApi(
        configuration = configuration,
        client = httpClient,
    )
    val promoCodeApi = PromoCodeApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    // Like enrollment, its repository takes both this API and the shared location provider.
    val submitTransactionApi = SubmitTransactionApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    val transactionStatusApi = TransactionStatusApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    val voidImageApi = VoidImageApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    val identityDocumentsApi = IdentityDocumentsApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    val transactionHistoryApi = TransactionHistoryApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    val transactionImageApi = TransactionImageApi(
        configuration = configuration,
        httpClient = httpClient,
    )
    // This constructor names its client parameter client rather than httpClient, as the
    // authorization and add-promo-code APIs do.
    val htmlContentApi = HtmlContentApi(
        configuration = configuration,
        client = httpClient,
    )
    // The map is assigned only after every constructor above has returned. If any of them throws,
    // the previous map stays in place. The theme comes straight from configuration.theme, and
    // analytics is the existing IngoAnalyticsManager.analytics object rather than one created
    // here.
    ingoApplicationState = mutableMapOf(
        // Core
        IngoDispatchers::class to IngoDispatchersImpl(),
        IngoBaseConfiguration::class to configuration,
        IngoSdkTheme::class to configuration.theme,
        HttpClient::class to httpClient,
        LocationProvider::class to locationProvider,
        IngoUxState::class to IngoUxState(),
        // Authorization
        SdkAuthorizationApi::class to sdkAuthorizationApi,
        SdkAuthorizationRepository::class to SdkAuthorizationRepositoryImpl(
            sdkAuthorizationApi = sdkAuthorizationApi,
        ),
        // Configuration
        ConfigurationApi::class to configurationApi,
        ConfigurationRepository::class to ConfigurationRepositoryImpl(),
        // Customer
        CustomerApi::class to CustomerApi(
            configuration = configuration,
            httpClient = httpClient,
        ),
        CustomerRepository::class to CustomerRepositoryImpl(),
        // Legal Documents
        LegalDocumentsApi::class to legalDocumentsApi,
        LegalDocumentsRepository::class to LegalDocumentRepositoryImpl(
            api = legalDocumentsApi,
        ),
        // Customer Enrollment
        CustomerEnrollmentApi::class to customerEnrollmentApi,
        CustomerEnrollmentRepository::class to CustomerEnrollmentRepositoryImpl(
            api = customerEnrollmentApi,
            locationProvider = locationProvider,
        ),
        // Check Images
        CheckImagesApi::class to CheckImagesApi(
            configuration = configuration,
            httpClient = httpClient,
        ),
        CheckImagesRepository::class to CheckImagesRepositoryImpl(),
        // Confirm Amount
        ConfirmAmountApi::class to ConfirmAmountApi(
            configuration = configuration,
            httpClient = httpClient,
        ),
        ConfirmAmountRepository::class to ConfirmAmountRepositoryImpl(),
        // Add Promo Code
        AddPromoCodeApi::class to addPromoCodeApi,
        AddPromoCodeRepository::class to AddPromoCodeRepositoryImpl(
            promoCodeApi = addPromoCodeApi,
        ),
        // Apply Promo Code
        PromoCodeApi::class to promoCodeApi,
        PromoCodeRepository::class to PromoCodeRepositoryImpl(
            promoCodeApi = promoCodeApi,
        ),
        // Submit Transaction
        SubmitTransactionApi::class to submitTransactionApi,
        SubmitTransactionRepository::class to SubmitTransactionRepositoryImpl(
            api = submitTransactionApi,
            locationProvider = locationProvider,
        ),
        // Transaction Status
        TransactionStatusApi::class to transactionStatusApi,
        TransactionStatusRepository::class to TransactionStatusRepositoryImpl(
            api = transactionStatusApi,
        ),
        // Void Image
        VoidImageApi::class to voidImageApi,
        VoidImageRepository::class to VoidImageRepositoryImpl(
            api = voidImageApi,
        ),
        // Identity Documents
        IdentityDocumentsApi::class to identityDocumentsApi,
        IdentityDocumentsRepository::class to IdentityDocumentsRepositoryImpl(
            api = identityDocumentsApi,
        ),
        // Transaction History
        TransactionHistoryApi::class to transactionHistoryApi,
        TransactionHistoryRepository::class to TransactionHistoryRepositoryImpl(
            api = transactionHistoryApi,
        ),
        // Transaction Image
        TransactionImageApi::class to transactionImageApi,
        TransactionImageRepository::class to TransactionImageRepositoryImpl(
            api = transactionImageApi,
        ),
        // HTML Content
        HtmlContentApi::class to htmlContentApi,
        HtmlContentRepository::class to HtmlContentRepositoryImpl(
            htmlContentApi = htmlContentApi,
        ),
        // Analytics
        IngoAnalytics::class to IngoAnalyticsManager.analytics,
    )
}
