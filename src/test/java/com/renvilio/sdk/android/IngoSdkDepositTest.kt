/*
 * Runs whole deposits under Robolectric and Compose test APIs. A plain host activity starts an
 * IngoSdkSession whose launched intent is replayed as an ActivityScenario. Screens are driven by
 * waiting for text and clicking it. Document and camera captures are answered by hand through
 * shadowed activity results, and the ChecksServer reads amounts from a JPEG comment segment.
 * exitResult hands the SDK activity's result back to the host launcher and parses the JSON result.
 * The assertions then look at the server's transactions and customer, which the server updates in
 * place across later starts in the same test.
 */
package com.renvilio.sdk.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.garvivo.host.StandInServers
import com.lanlazo.misnap.workflow.MiSnapFinalResult
import com.lanlazo.misnap.workflow.MiSnapWorkflowActivity
import com.lanlazo.misnap.workflow.MiSnapWorkflowStep
import com.renvilio.host.ChecksServer
import com.renvilio.sdk.android.ux.activity.IngoSdkActivity
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Deposits from IngoSdkSession.start to the SDK's exit, against the check-deposit stand-in server. */
@RunWith(RobolectricTestRunner::class)
class IngoSdkDepositTest {
    /**
     * An empty rule, because the activity under test is launched by ActivityScenario rather than
     * by the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = ChecksServer()
    private lateinit var customer: ChecksServer.Customer
    private lateinit var host: ComponentActivity
    private lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Set by the launcher callback once exitResult feeds the SDK result back to the host.
     */
    private var result: ActivityResult? = null
    private lateinit var started: Intent
    private lateinit var scenario: ActivityScenario<IngoSdkActivity>

    @Before
    fun setUp() {
        // The host name matches the one in the baseUrl passed in start, which routes SDK requests
        // to this server.
        StandInServers.register("checks.example", server)
        customer = server.addCustomer("c1", "Ada", "Lee", "ada@mail.example")
        server.addAccount(customer, "a1", "Everyday card", "visa")
        // Session s1 belongs to customer c1, and start passes both values to the builder.
        server.issueSession("s1", "c1")
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Every result the host receives lands in result, and exitResult reads it from there.
        launcher = host.activityResultRegistry.register("ingo", ActivityResultContracts.StartActivityForResult()) { result = it }
        prepareDevice(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        // Clears capture results queued by an earlier test, so capture only consumes what it adds
        // itself.
        MiSnapWorkflowActivity.Result.clearResults()
    }

    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
    }

    private fun start() {
        // Tests call start several times, so any earlier SDK activity is closed before the next
        // one launches.
        if (::scenario.isInitialized) scenario.close()
        // The error callback rethrows, so a failure to start fails the test.
        IngoSdkSession.Builder(host).sdkAuthorizationToken("s1").baseUrl("https://checks.example/mobile-sdk/").customerId("c1")
            .fraudforceDeviceBlackbox("bb-1").activityResultLauncher(launcher)
            .analytics(object : IngoAnalytics {
                override fun trackEvent(name: String, properties: Map<String, String>?) { events += name to properties }
            }).build().start { throw it }
        // Robolectric only records the activity the launcher asked for, so its intent is taken and
        // launched here.
        started = shadowOf(host).nextStartedActivityForResult.intent
        scenario = ActivityScenario.launchActivityForResult(started)
    }

    private fun await(text: String) {
        // Waits up to 10 seconds for any node containing text, which lets partial phrases such as
        // "is on its way" match.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun click(text: String) {
        await(text)
        // The test screen is small: a control below the fold is clicked through its semantics.
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // Lets the screen settle after the click, so the next await sees the new screen.
        compose.waitForIdle()
    }

    /**
     * The SDK activity's result as the host's launcher receives it: RESULT_OK with the result JSON.
     * (After a capture's result was handed in, Robolectric leaves the finishing activity undestroyed.)
     */
    private fun exitResult(): JsonObject {
        var code = 0
        var data: Intent? = null
        // Polls until the SDK activity is destroyed or finishing. While it is finishing, its
        // result code and intent are read from the shadow.
        compose.waitUntil(10_000) {
            scenario.state == Lifecycle.State.DESTROYED || run {
                var finishing = false
                scenario.onActivity { finishing = it.isFinishing; code = shadowOf(it).resultCode; data = shadowOf(it).resultIntent }
                finishing
            }
        }
        // The result of a destroyed activity comes from the scenario. Otherwise the
        // still-finishing activity is closed, since its result was already read.
        if (scenario.state == Lifecycle.State.DESTROYED) scenario.result.let { code = it.resultCode; data = it.resultData } else scenario.close()
        // Delivers the result to the host as if the SDK activity had returned, which runs the
        // launcher callback.
        shadowOf(host).receiveResult(started, code, data)
        assertEquals(Activity.RESULT_OK, result!!.resultCode)
        return Json.parseToJsonElement(result!!.data!!.getStringExtra("ingo_sdk_result")!!).jsonObject
    }

    /**
     * Although declared below start, this is initialised when the test instance is built, before
     * any analytics event arrives.
     */
    private val events = mutableListOf<Pair<String, Map<String, String>?>>()

    private val JsonObject.exitCode get() = this["exitCode"]!!.jsonPrimitive.content

    /** A real JPEG; [amount] goes in a comment segment, where the stand-in server's OCR reads it. */
    private fun jpeg(amount: String? = null): ByteArray {
        // An encoded 16 × 8 RGB image, used as a valid JPEG body.
        val plain = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // A JPEG COM segment: the FF FE marker, a two-byte big-endian length that counts itself,
        // then the text. For "1234", the length is 4 + 2 = 6, giving FF FE 00 06 followed by the
        // four characters. Only the low length byte is set, so this fits short amounts only.
        val comment = amount?.let { byteArrayOf(0xFF.toByte(), 0xFE.toByte(), 0, (it.length + 2).toByte()) + it.toByteArray() } ?: byteArrayOf()
        // The segment goes right after the two start-of-image bytes, ahead of the rest of the
        // file.
        return plain.copyOfRange(0, 2) + comment + plain.copyOfRange(2, plain.size)
    }

    /** Taps a capture tile; the document capture hands back [image] (the stand-in's licence check refuses a real run). */
    private fun capture(tile: String, image: ByteArray) {
        click(tile)
        // The capture result is queued before the started activity is answered, so it is already
        // there when the SDK handles the answer.
        MiSnapWorkflowActivity.Result.addResult(MiSnapWorkflowStep.Result.Success(MiSnapFinalResult.DocumentSession(image)))
        // Answers the capture activity the SDK just started with RESULT_OK and no data.
        scenario.onActivity { shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, null) }
        compose.waitForIdle()
    }

    /**
     * The back defaults to a JPEG without a comment, so no amount is read from it.
     */
    private fun captureCheck(front: ByteArray, back: ByteArray = jpeg()) {
        await("Take pictures of your check")
        capture("Front of check", front)
        capture("Back of check", back)
        click("Next")
    }

    @Test
    fun ocrAmountInMinutesWithAPromoCodeThenTheVoidedCheckAndTheHistory() {
        // Only SAVE1 is a valid promo code in this test.
        server.promoCodes["SAVE1"] = 100
        start()
        // The amount "1234" is read from the front image and is later stored as 1234 cents and
        // listed as $12.34.
        captureCheck(jpeg("1234"))
        click("Confirm amount")
        click("In minutes")
        click("Next")
        click("Add promo code")
        await("Apply code")
        // NOPE is rejected with an error, then the lowercase save1 is accepted and stored as
        // SAVE1.
        compose.onNodeWithText("Promotion code").performTextInput("NOPE")
        click("Apply code")
        await("This promo code is not valid.")
        compose.onNodeWithText("NOPE").performTextClearance()
        compose.onNodeWithText("Promotion code").performTextInput("save1")
        click("Apply code")
        // The promo row disappears once a code is applied, which shows that the apply step went
        // through.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Add promo code")).fetchSemanticsNodes().isEmpty() }
        click("Confirm")
        // The void notice, then the transaction in review.
        await("Write VOID across the front of the check.")
        click("Confirm")
        await("is on its way")
        click("Done")
        val exit = exitResult()
        // single() also asserts that exactly one transaction was created.
        val transaction = server.transactions.values.single()
        assertEquals("CUSTOMER_EXIT_SDK", exit.exitCode)
        assertEquals(transaction.transactionReferenceNumber, exit["transactionReferenceNumber"]!!.jsonPrimitive.content)
        // The transaction stays in VOID_REQUIRED until the voided check is captured on a later
        // start.
        assertEquals(listOf("VOID_REQUIRED", "IN_MINUTES", "SAVE1", "a1"), with(transaction) { listOf(status, fundsTiming, promoCode, accountIdentifier) })
        assertEquals(1234L, transaction.checkAmountInCents)

        // The next start asks for the voided check's picture.
        start()
        await("Write VOID on your last check")
        capture("Voided check", jpeg())
        click("Confirm")
        assertEquals("CUSTOMER_EXIT_SDK", exitResult().exitCode)
        // The same transaction object now reads COMPLETED, because the server updates it in place.
        assertEquals("COMPLETED", transaction.status)

        start()
        await("Take pictures of your check")
        // The history is reached through the More menu on the first screen.
        compose.onNodeWithContentDescription("More").performClick()
        click("Check status")
        await("$12.34")
        await("Completed")
        click("$12.34")
        await(transaction.transactionReferenceNumber)
    }

    @Test
    fun keyedAmountInDaysAfterRejectedImagesAndAnAmountUnderTheMinimum() {
        start()
        // The server finds no JPEG in the front picture: it is taken again.
        captureCheck(jpeg() + byteArrayOf(0), jpeg())
        click("Dismiss")
        // Next stays disabled until the refused front picture has been taken again.
        compose.onNodeWithText("Next").assertIsNotEnabled()
        capture("Front of check", jpeg())
        click("Next")
        await("Enter the total amount of the check")
        // The keyed digits are read as cents, so 499 is $4.99, under the $5.00 minimum.
        compose.onNode(hasSetTextAction()).performTextInput("499")
        click("Next")
        await("Checks must be at least $5.00.")
        click("Dismiss")
        compose.onNode(hasSetTextAction()).performTextClearance()
        // Keying 2000 ends up as 2000 cents on the transaction.
        compose.onNode(hasSetTextAction()).performTextInput("2000")
        click("Next")
        click("In 10 days")
        click("Next")
        click("Confirm")
        await("should arrive by")
        click("Done")
        assertEquals("CUSTOMER_EXIT_SDK", exitResult().exitCode)
        val transaction = server.transactions.values.single()
        // A deposit with funds in days stays CREDIT_PENDING, with no void step.
        assertEquals(listOf("CREDIT_PENDING", "IN_DAYS"), listOf(transaction.status, transaction.fundsTiming))
        assertEquals(2000L, transaction.checkAmountInCents)
    }

    @Test
    fun verificationRequiredLeadsToTheIdentityDocumentUpload() {
        // 1500 cents is above this 1000-cent threshold, so confirming leads to identity
        // verification.
        server.manualVerificationAboveInCents = 1000
        start()
        captureCheck(jpeg("1500"))
        click("Confirm amount")
        click("In 10 days")
        click("Next")
        click("Confirm")
        await("Take pictures of your ID and of yourself")
        listOf("Front of ID", "Back of ID", "Selfie").forEach { tile ->
            click(tile)
            // Each tile is answered with an 8 × 8 bitmap in the "data" extra of the returned
            // intent.
            val picture = Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
            scenario.onActivity { shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, picture) }
        }
        click("Next")
        await("We will review your documents")
        click("Done")
        assertEquals("CUSTOMER_EXIT_SDK", exitResult().exitCode)
        // The uploaded documents are on the customer, and its verification is now in progress.
        assertNotNull(customer.identityDocuments)
        assertEquals("CUSTOMER_MANUAL_VERIFICATION_IN_PROGRESS", customer.verification)
    }
}
