/* Host-side stand-in: the check-deposit SDK's REST API (https://checks.example/mobile-sdk/ and uat.checks.example), working from the requests and its own state. */
package com.renvilio.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToLong

/**
 * The partner's customers and their accounts, the sessions the partner issued, pending legal
 * documents, transactions by reference number and promo codes. Every call but authorize needs an
 * authorized session of the customer it names; the customer, accept and check-images calls answer
 * first with what stands in the customer's way (documents, enrollment, verification, a transaction
 * that needs attention).
 */
class ChecksServer : HttpHandler {
    class Customer(val customerId: String, val firstName: String, val lastName: String, val email: String) {
        val accounts = mutableListOf<JsonObject>()
        val pendingDocuments = ArrayDeque<JsonObject>()
        val acceptedDocuments = mutableListOf<String>()
        val declinedDocuments = mutableListOf<String>()
        var enrolled = true
        var enrollment: JsonObject? = null

        /** An error code while the customer's identity stands in the way, else null. */
        var verification: String? = null
        var identityDocuments: JsonObject? = null
    }

    class Transaction(val transactionReferenceNumber: String, val customerId: String, val frontImage: ByteArray) {
        var status = "CREATED"
        var checkAmountInCents: Long? = null
        var promoCode: String? = null
        var accountIdentifier: String? = null
        var fundsTiming: String? = null
        var voidImage: ByteArray? = null
        val createdOn: LocalDate = LocalDate.now()
    }

    val customers = mutableMapOf<String, Customer>()
    val transactions = linkedMapOf<String, Transaction>()
    val promoCodes = mutableMapOf<String, Long>()
    private val documents = mutableMapOf<String, String>()
    private val issuedSessions = mutableMapOf<String, String>()
    private val authorizedSessions = mutableMapOf<String, Pair<String, Long>>()
    var sessionLifetimeMillis = 30 * 60_000L
    var minimumAmountInCents = 500L
    var maximumAmountInCents = 250_000L
    var manualVerificationAboveInCents = 100_000L
    var maxImageBytes = 5_000_000
    var inMinutesFeePercentage = 2.0
    var inDaysFeePercentage = 0.0
    val requests = mutableListOf<String>()

    fun addCustomer(customerId: String, firstName: String, lastName: String, email: String) =
        Customer(customerId, firstName, lastName, email).also { customers[customerId] = it }

    fun addAccount(customer: Customer, accountId: String, nickname: String, issuer: String) {
        customer.accounts += buildJsonObject {
            put("accountId", accountId)
            put("accountNickname", nickname)
            put("accountIssuer", issuer)
        }
    }

    /** A document the customer must accept, served as HTML under docs/. */
    fun addPendingDocument(customer: Customer, host: String, documentId: String, type: String, title: String, html: String) {
        documents[documentId] = html
        customer.pendingDocuments += buildJsonObject {
            put("documentId", documentId)
            put("url", "https://$host/mobile-sdk/docs/$documentId.html")
            put("type", type)
            put("title", title)
        }
    }

    /** The partner's back end hands the app a session token for the customer. */
    fun issueSession(token: String, customerId: String) {
        issuedSessions[token] = customerId
    }

    /** The back office's outcome for a transaction (e.g. COMPLETED, LOAD_FAILED, DECLINED, IN_PROGRESS, IN_REVIEW, VOID_IN_REVIEW). */
    fun settle(transactionReferenceNumber: String, status: String) {
        transactions.getValue(transactionReferenceNumber).status = status
    }

    /** The back office's review of uploaded identity documents. */
    fun reviewIdentity(customerId: String, approved: Boolean) {
        customers.getValue(customerId).verification = if (approved) null else "CUSTOMER_IDENTITY_VERIFICATION_FAILURE"
    }

    private class Answer(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
        constructor(status: Int, json: JsonElement) : this(status, json.toString().toByteArray())
    }

    private class Refusal(val answer: Answer) : Exception()

    override fun handle(exchange: HttpExchange) {
        val answer = synchronized(this) {
            try {
                route(exchange)
            } catch (refusal: Refusal) {
                refusal.answer
            } catch (e: Exception) {
                error(500, "INTERNAL_SERVER_ERROR", "Something went wrong", e.toString())
            }
        }
        exchange.responseHeaders.add("Content-Type", answer.contentType)
        exchange.sendResponseHeaders(answer.status, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
        exchange.responseBody.use { it.write(answer.body) }
    }

    private fun route(exchange: HttpExchange): Answer {
        val path = exchange.requestURI.path.removePrefix("/mobile-sdk/")
        val method = exchange.requestMethod
        val text = exchange.requestBody.readBytes().decodeToString()
        requests += "$method $path"
        if (method == "GET" && path.startsWith("docs/")) {
            val html = documents[path.removePrefix("docs/").removeSuffix(".html")] ?: return error(404, "NOT_FOUND", "Not found", path)
            return Answer(200, html.toByteArray(), "text/html")
        }
        val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
        if (method == "POST" && path == "authorize") return authorize(exchange, body)
        val customer = session(exchange)
        val segments = path.split("/")
        return when {
            method == "GET" && path == "configuration" -> Answer(200, configuration())
            method == "GET" && path == "customer" -> gate(customer) ?: Answer(200, customerJson(customer))
            method == "POST" && path == "customer/enrollment" -> enroll(customer, body)
            method == "POST" && path == "customer/identity-documents" -> identityDocuments(customer, body)
            method == "POST" && path == "legal-documents/accept" -> legalDocument(customer, body, accept = true)
            method == "POST" && path == "legal-documents/decline" -> legalDocument(customer, body, accept = false)
            method == "POST" && path == "transactions/check-images" -> checkImages(customer, body)
            method == "POST" && path == "transactions/confirm-amount" -> confirmAmount(customer, body)
            method == "POST" && path == "promotions/add-code" -> addPromoCode(customer, body)
            method == "POST" && path == "promotions/validate-code" -> validatePromoCode(customer, body)
            method == "POST" && path == "transactions/submit" -> submit(customer, body)
            method == "POST" && path == "transactions/void-image" -> voidImage(customer, body)
            method == "GET" && path == "transactions" -> history(customer, exchange.requestURI.query.orEmpty())
            method == "GET" && segments.size == 3 && segments[0] == "transactions" -> when (segments[2]) {
                "status" -> status(transaction(customer, segments[1]))
                "check-image" -> Answer(200, transaction(customer, segments[1]).frontImage, "image/jpeg")
                else -> error(404, "NOT_FOUND", "Not found", path)
            }
            else -> error(404, "NOT_FOUND", "Not found", path)
        }
    }

    private fun authorize(exchange: HttpExchange, body: JsonObject): Answer {
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        val customerId = exchange.requestHeaders.getFirst("CustomerId").orEmpty()
        if (body.string("sdkAuthorizationToken") != token || body.string("customerId") != customerId ||
            issuedSessions[token] != customerId || customers[customerId] == null
        ) {
            return error(401, "UNAUTHORIZED", "Unauthorized", "The session is not valid for this customer.")
        }
        if (body.string("deviceBlackBox").isBlank() || exchange.requestHeaders.getFirst("IovationBlackBox").isNullOrBlank()) {
            return error(403, "DEVICE_VERIFICATION_FAILURE", "Device not verified", "The device could not be verified.")
        }
        authorizedSessions[token] = customerId to System.currentTimeMillis()
        return Answer(200, ByteArray(0))
    }

    private fun session(exchange: HttpExchange): Customer {
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        val (customerId, authorizedAt) = authorizedSessions[token]
            ?.takeIf { it.first == exchange.requestHeaders.getFirst("CustomerId") }
            ?: throw Refusal(error(401, "UNAUTHORIZED", "Unauthorized", "Authorize the session first."))
        if (System.currentTimeMillis() - authorizedAt > sessionLifetimeMillis) {
            authorizedSessions.remove(token)
            throw Refusal(error(401, "SESSION_TIMEOUT", "Session expired", "Start again from the app."))
        }
        return customers.getValue(customerId)
    }

    /** What stands in the customer's way, in the order it must be dealt with. */
    private fun gate(customer: Customer): Answer? {
        if (customer.pendingDocuments.isNotEmpty()) {
            return error(409, "LEGAL_DOCUMENTS_PENDING_ACCEPTANCE", "Please review", "Accept the terms to continue.") {
                put("pendingLegalDocuments", JsonArray(customer.pendingDocuments.toList()))
            }
        }
        if (!customer.enrolled) {
            return error(409, "CUSTOMER_ENROLLMENT_NOT_COMPLETE", "Finish enrolling", "We need a few details to continue.")
        }
        customer.verification?.let { return verificationError(it) }
        val open = transactions.values.lastOrNull {
            it.customerId == customer.customerId && it.status in listOf("IN_PROGRESS", "IN_REVIEW", "VOID_REQUIRED", "VOID_SOFT_DECLINED", "VOID_IN_REVIEW")
        } ?: return null
        val reference = buildJsonObject { put("transactionReferenceNumber", open.transactionReferenceNumber) }
        return when (open.status) {
            "IN_PROGRESS" -> error(409, "TRANSACTION_IN_PROGRESS", "Check in progress", "Your last check is still being processed.") {
                put("transaction", reference)
            }
            "IN_REVIEW" -> error(409, "TRANSACTION_IN_REVIEW", "Check in review", "Your last check is still being reviewed.") {
                put("transactionReferenceNumber", open.transactionReferenceNumber)
            }
            "VOID_REQUIRED" -> error(409, "TRANSACTION_VOIDED_CHECK_REQUIRED", "Void your check", "Write VOID on your last check and take its picture.") {
                put("transaction", reference)
            }
            "VOID_SOFT_DECLINED" -> error(409, "TRANSACTION_VOIDED_CHECK_SOFT_DECLINED", "Take the picture again", "We could not read the voided check.") {
                put("transaction", reference)
            }
            else -> error(409, "TRANSACTION_VOIDED_CHECK_IN_REVIEW", "Voided check in review", "We are reviewing your voided check.") {
                put("transaction", reference)
            }
        }
    }

    private fun verificationError(code: String) = when (code) {
        "CUSTOMER_MANUAL_VERIFICATION_REQUIRED" -> error(403, code, "Verify your identity", "Upload an identity document and a selfie.")
        "CUSTOMER_MANUAL_VERIFICATION_IN_PROGRESS" -> error(403, code, "Verification in progress", "We are reviewing your documents.")
        else -> error(403, code, "Identity not verified", "We could not verify your identity.")
    }

    private fun configuration() = buildJsonObject {
        put("legalDisclaimer", "Checks are subject to review. Fees apply to funds in minutes.")
        put("checkAmountLimits", buildJsonObject {
            put("minimumAmountInCents", minimumAmountInCents)
            put("maximumAmountInCents", maximumAmountInCents)
        })
        put("feesConfiguration", buildJsonObject {
            put("inMinutesFeePercentage", inMinutesFeePercentage)
            put("inDaysFeePercentage", inDaysFeePercentage)
        })
        put("customerServiceConfiguration", buildJsonObject {
            put("chatSupport", buildJsonObject {
                put("description", "Chat with us"); put("availability", "24/7"); put("url", "https://checks.example/chat")
            })
            put("emailSupport", buildJsonObject {
                put("description", "Email us"); put("availability", JsonNull); put("email", "help@checks.example")
            })
            put("phoneSupport", buildJsonObject {
                put("description", "Call us"); put("availability", "8am-8pm ET"); put("number", "(555) 010-0100")
            })
        })
        put("exitMessagingByModule", buildJsonArray {
            add(buildJsonObject {
                put("moduleName", "CAPTURE_CHECK_IMAGES"); put("title", "Leave check capture?"); put("description", "Your pictures will not be kept.")
            })
        })
        put("defaultExitErrorMessaging", buildJsonObject { put("title", "Something went wrong"); put("description", "Please try again later.") })
        put("defaultNetworkErrorMessaging", buildJsonObject { put("title", "No connection"); put("description", "Check your connection and try again.") })
        put("voidDisclaimer", buildJsonObject {
            put("title", "Void your check"); put("disclaimers", buildJsonArray { add(JsonPrimitive("Write VOID across the front of the check.")) })
        })
        put("mitekLicenseKey", "stand-in-licence")
    }

    private fun customerJson(customer: Customer) = buildJsonObject {
        put("customerId", customer.customerId)
        put("firstName", customer.firstName)
        put("lastName", customer.lastName)
        put("email", customer.email)
        put("accounts", JsonArray(customer.accounts))
    }

    private fun enroll(customer: Customer, body: JsonObject): Answer {
        if (customer.enrolled) return inputError("The customer is already enrolled.")
        val ssn = body.string("ssn")
        val dob = body.string("dob")
        val phone = body.string("mobilePhoneNumber")
        val birthDate = runCatching { SimpleDateFormat("MMddyyyy", Locale.US).apply { isLenient = false }.parse(dob) }.getOrNull()
        val adultSince = SimpleDateFormat("yyyyMMdd", Locale.US).parse(LocalDate.now().minusYears(18).format(DateTimeFormatter.BASIC_ISO_DATE))
        if (!ssn.matches(Regex("\\d{9}")) || !phone.matches(Regex("\\d{10}")) || birthDate == null || birthDate.after(adultSince) ||
            body["geoLocation"] !is JsonObject
        ) {
            return inputError("Check your date of birth, SSN and phone number.")
        }
        customer.enrolled = true
        customer.enrollment = body
        return gate(customer) ?: Answer(200, buildJsonObject {
            put("customerId", customer.customerId)
            put("accounts", JsonArray(customer.accounts))
        })
    }

    private fun identityDocuments(customer: Customer, body: JsonObject): Answer {
        val images = listOf("frontIdentificationDocumentImage", "backIdentificationDocumentImage", "customerSelfieImage")
        if (body.string("customerIdentifier") != customer.customerId || images.any { jpeg(body.string(it)) == null }) {
            return inputError("Upload both sides of your document and a selfie.")
        }
        customer.identityDocuments = body
        customer.verification = "CUSTOMER_MANUAL_VERIFICATION_IN_PROGRESS"
        return Answer(200, buildJsonObject {
            put("title", "Documents received")
            put("details", "We will review your documents within 2 business days.")
        })
    }

    private fun legalDocument(customer: Customer, body: JsonObject, accept: Boolean): Answer {
        val document = customer.pendingDocuments.firstOrNull {
            it.string("documentId") == body.string("documentId") && it.string("type") == body.string("documentType")
        }
        if (body.string("customerId") != customer.customerId || document == null) {
            return inputError("The document is not pending for this customer.")
        }
        if (!accept) {
            customer.declinedDocuments += document.string("documentId")
            return Answer(200, JsonObject(emptyMap()))
        }
        customer.pendingDocuments.remove(document)
        customer.acceptedDocuments += document.string("documentId")
        return gate(customer) ?: Answer(200, JsonObject(emptyMap()))
    }

    private fun checkImages(customer: Customer, body: JsonObject): Answer {
        gate(customer)?.let { return it }
        val front = jpeg(body.string("frontCheckImage"))
        val back = jpeg(body.string("backCheckImage"))
        if (front == null || back == null) {
            return error(400, "IMAGE_VALIDATION_FAILURE", "Take the pictures again", "We could not read your check.") {
                put("invalidImages", buildJsonArray {
                    if (front == null) add(JsonPrimitive("FRONT"))
                    if (back == null) add(JsonPrimitive("BACK"))
                })
            }
        }
        if (body["geoLocation"] !is JsonObject) return inputError("The location is missing.")
        if (front.size + back.size > maxImageBytes) {
            return error(500, "IMAGE_PERSISTENCE_FAILURE", "Pictures not saved", "We could not save your pictures. Try again.")
        }
        val transaction = Transaction("T" + UUID.randomUUID().toString().take(8).uppercase(), customer.customerId, front)
        transactions[transaction.transactionReferenceNumber] = transaction
        return Answer(200, buildJsonObject {
            put("transactionReferenceNumber", transaction.transactionReferenceNumber)
            put("ocrAmountInCents", readAmount(front))
        })
    }

    private fun confirmAmount(customer: Customer, body: JsonObject): Answer {
        val transaction = transaction(customer, body.string("transactionReferenceNumber"))
        if (transaction.status != "CREATED" && transaction.status != "AMOUNT_CONFIRMED") return inputError("The amount can no longer change.")
        val amount = body["keyedAmountInCents"]?.jsonPrimitive?.longOrNull ?: return inputError("The amount is missing.")
        if (amount < minimumAmountInCents) {
            return error(400, "LOAD_AMOUNT_LESS_THAN_MINIMUM", "Amount too low", "Checks must be at least ${money(minimumAmountInCents)}.")
        }
        if (amount > maximumAmountInCents) {
            transaction.status = "DECLINED"
            return error(400, "TRANSACTION_CHECK_DECLINED", "Check declined", "Checks may be at most ${money(maximumAmountInCents)}.")
        }
        transaction.checkAmountInCents = amount
        transaction.status = "AMOUNT_CONFIRMED"
        return Answer(200, buildJsonObject {
            put("transactionReferenceNumber", transaction.transactionReferenceNumber)
            put("checkAmountInCents", amount)
            put("inMinutesFees", fees(amount, inMinutesFeePercentage, "In minutes", LocalDate.now()))
            put("inDaysFees", fees(amount, inDaysFeePercentage, "In 10 days", LocalDate.now().plusDays(10)))
        })
    }

    private fun fee(amount: Long, percentage: Double) = (amount * percentage / 100).roundToLong()

    private fun fees(amount: Long, percentage: Double, title: String, date: LocalDate) = buildJsonObject {
        val fee = fee(amount, percentage)
        put("feeAmountInCents", fee)
        put("formattedFeeAmount", money(fee))
        put("formattedFeeTitle", "Fee")
        put("totalAmountMinusFeesInCents", amount - fee)
        put("fundsTimingTitle", title)
        put("fundsTimingDescription", "$percentage% of the check amount")
        put("fundsTimingDisclaimers", buildJsonArray { add(JsonPrimitive("Funds are subject to review.")) })
        put("formattedExpectedFundDate", date.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)))
    }

    private fun promoInfo(amount: Long, percentage: Double, promo: Long) = buildJsonObject {
        val fee = fee(amount, percentage)
        val promoAmount = minOf(promo, fee)
        put("checkAmountInCents", amount)
        put("feeAmountInCents", fee)
        put("promoAmountInCents", promoAmount)
        put("loadAmountInCents", amount - fee + promoAmount)
    }

    /** The confirmed transaction and the promotion's value, or the refusal. */
    private fun promotion(customer: Customer, body: JsonObject): Pair<Transaction, Long> {
        val transaction = transaction(customer, body.string("transactionReferenceNumber"))
        if (transaction.status != "AMOUNT_CONFIRMED") throw Refusal(inputError("Confirm the amount first."))
        val promo = promoCodes[body.string("promoCode").uppercase()]
            ?: throw Refusal(error(400, "INVALID_PROMO_CODE", "Invalid promo code", "This promo code is not valid."))
        transaction.promoCode = body.string("promoCode").uppercase()
        return transaction to promo
    }

    private fun addPromoCode(customer: Customer, body: JsonObject): Answer {
        val (transaction, promo) = promotion(customer, body)
        val amount = transaction.checkAmountInCents!!
        return Answer(200, buildJsonObject {
            put("transactionReferenceNumber", transaction.transactionReferenceNumber)
            put("inMinutesPromoCodeInfo", promoInfo(amount, inMinutesFeePercentage, promo))
            put("inDaysPromoCodeInfo", promoInfo(amount, inDaysFeePercentage, promo))
        })
    }

    private fun validatePromoCode(customer: Customer, body: JsonObject): Answer {
        val (transaction, promo) = promotion(customer, body)
        val info = promoInfo(transaction.checkAmountInCents!!, inMinutesFeePercentage, promo)
        return Answer(200, buildJsonObject {
            put("transactionReferenceNumber", transaction.transactionReferenceNumber)
            info.filterKeys { it != "feeAmountInCents" }.forEach { (key, value) -> put(key, value) }
        })
    }

    private fun submit(customer: Customer, body: JsonObject): Answer {
        val transaction = transaction(customer, body.string("transactionReferenceNumber"))
        if (transaction.status != "AMOUNT_CONFIRMED") return inputError("Confirm the amount first.")
        val timing = body.string("fundsTiming")
        val account = body.string("accountIdentifier")
        val promoCode = body.string("promoCode")
        if (timing !in listOf("IN_MINUTES", "IN_DAYS") || body["geoLocation"] !is JsonObject ||
            (customer.accounts.isNotEmpty() && customer.accounts.none { it.string("accountId") == account })
        ) {
            return inputError("Check the account, the funds timing and the location.")
        }
        if (promoCode.isNotBlank() && promoCodes[promoCode.uppercase()] == null) {
            return error(400, "INVALID_PROMO_CODE", "Invalid promo code", "This promo code is not valid.")
        }
        if (customer.verification == null && customer.identityDocuments == null &&
            transaction.checkAmountInCents!! > manualVerificationAboveInCents
        ) {
            customer.verification = "CUSTOMER_MANUAL_VERIFICATION_REQUIRED"
        }
        customer.verification?.let { return verificationError(it) }
        transaction.fundsTiming = timing
        transaction.accountIdentifier = account
        transaction.promoCode = promoCode.uppercase().ifBlank { null }
        transaction.status = if (timing == "IN_MINUTES") "VOID_REQUIRED" else "CREDIT_PENDING"
        return Answer(200, buildJsonObject { put("transactionReferenceNumber", transaction.transactionReferenceNumber) })
    }

    private fun voidImage(customer: Customer, body: JsonObject): Answer {
        val transaction = transaction(customer, body.string("transactionReferenceNumber"))
        if (transaction.status != "VOID_REQUIRED" && transaction.status != "VOID_SOFT_DECLINED") {
            return inputError("No voided check is due for this transaction.")
        }
        val image = jpeg(body.string("voidCheckImage"))
        if (image == null) {
            transaction.status = "VOID_SOFT_DECLINED"
            return gate(customer)!!
        }
        transaction.voidImage = image
        transaction.status = "COMPLETED"
        return Answer(200, buildJsonObject { put("transactionReferenceNumber", transaction.transactionReferenceNumber) })
    }

    private fun status(transaction: Transaction): Answer {
        val amount = money(transaction.checkAmountInCents ?: 0)
        val (title, details) = when (transaction.status) {
            "LOAD_FAILED" -> return error(409, "TRANSACTION_LOAD_FAILURE", "Funds not loaded", "We could not load $amount to your account.")
            "DECLINED" -> return error(409, "TRANSACTION_CHECK_DECLINED", "Check declined", "Your check for $amount was declined.")
            "CREDIT_PENDING" -> "Check in review" to "Your $amount should arrive by ${transaction.createdOn.plusDays(10)}."
            "IN_REVIEW" -> "Check in review" to "We are reviewing your check for $amount."
            "VOID_REQUIRED", "VOID_SOFT_DECLINED" -> "Void your check" to "Your $amount is on its way. Write VOID on the check."
            "COMPLETED" -> "Funds loaded" to "$amount was loaded to your account."
            else -> "Check not submitted" to "Finish your deposit to continue."
        }
        return Answer(200, buildJsonObject {
            put("transactionReferenceNumber", transaction.transactionReferenceNumber)
            put("title", title)
            put("details", details)
        })
    }

    private fun history(customer: Customer, query: String): Answer {
        val parameters = query.split("&").filter { "=" in it }.associate { it.substringBefore("=") to it.substringAfter("=") }
        val pageNumber = parameters["pageNumber"]?.toIntOrNull() ?: 1
        val pageSize = parameters["pageSize"]?.toIntOrNull() ?: 20
        if (pageNumber < 1 || pageSize < 1) return inputError("Pages count from 1.")
        val own = transactions.values.filter { it.customerId == customer.customerId && it.status != "CREATED" }.reversed()
        return Answer(200, buildJsonObject {
            put("pageInfo", buildJsonObject {
                put("totalCount", own.size); put("pageNumber", pageNumber); put("pageSize", pageSize)
            })
            put("transactions", JsonArray(own.drop((pageNumber - 1) * pageSize).take(pageSize).map { transaction ->
                val amount = transaction.checkAmountInCents ?: 0
                val fee = fee(amount, if (transaction.fundsTiming == "IN_MINUTES") inMinutesFeePercentage else inDaysFeePercentage)
                val promo = minOf(transaction.promoCode?.let { promoCodes[it] } ?: 0, fee)
                buildJsonObject {
                    put("transactionReferenceNumber", transaction.transactionReferenceNumber)
                    put("status", transaction.status)
                    put("createdOn", transaction.createdOn.toString())
                    put("checkAmountInCents", amount)
                    put("fundingDestinations", buildJsonArray {
                        customer.accounts.firstOrNull { it.string("accountId") == transaction.accountIdentifier }?.let {
                            add(buildJsonObject {
                                put("accountId", it.string("accountId"))
                                put("accountNickname", it.string("accountNickname"))
                                put("amountInCents", amount - fee + promo)
                                put("feeAmountInCents", fee)
                                put("promotionAmountInCents", promo)
                            })
                        }
                    })
                }
            }))
        })
    }

    private fun transaction(customer: Customer, transactionReferenceNumber: String): Transaction =
        transactions[transactionReferenceNumber]?.takeIf { it.customerId == customer.customerId }
            ?: throw Refusal(inputError("No such transaction."))

    /** The JPEG in a Base64 text (line breaks allowed), or null when it is none. */
    private fun jpeg(base64: String): ByteArray? {
        val bytes = runCatching { Base64.getMimeDecoder().decode(base64) }.getOrNull() ?: return null
        val framed = bytes.size > 4 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() &&
            bytes[bytes.size - 2] == 0xFF.toByte() && bytes[bytes.size - 1] == 0xD9.toByte()
        return bytes.takeIf { framed }
    }

    /** The amount printed on the check: the digits of the JPEG's comment segment, when it has one. */
    private fun readAmount(jpeg: ByteArray): Long? {
        var i = 2
        while (i + 4 <= jpeg.size && jpeg[i] == 0xFF.toByte()) {
            val marker = jpeg[i + 1].toInt() and 0xFF
            val length = ((jpeg[i + 2].toInt() and 0xFF) shl 8) or (jpeg[i + 3].toInt() and 0xFF)
            if (marker == 0xFE) {
                return String(jpeg, i + 4, length - 2).filter { it.isDigit() }.toLongOrNull()
            }
            if (marker == 0xDA) break
            i += 2 + length
        }
        return null
    }

    private fun money(cents: Long) = "$%d.%02d".format(cents / 100, cents % 100)

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content.orEmpty()

    private fun inputError(detail: String) = error(400, "INPUT_VALIDATION_ERROR", "Check your input", detail)

    private fun error(status: Int, code: String, title: String, detail: String, extra: JsonObjectBuilder.() -> Unit = {}) =
        Answer(status, buildJsonObject {
            put("errorCode", code)
            put("title", title)
            put("status", status)
            put("detail", detail)
            put("traceId", UUID.randomUUID().toString())
            put("type", "about:blank")
            extra()
        })
}
