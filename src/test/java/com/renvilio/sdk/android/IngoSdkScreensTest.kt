/*
 * Drives the SDK's Android screens end to end under Robolectric. Each test builds an
 * IngoSdkSession against the ChecksServer registered through StandInServers, lets it launch
 * IngoSdkActivity through a launcher registered on a plain host activity, then clicks through
 * Compose screens and checks the navigation destination or the exit result. setUp seeds one
 * customer with two accounts and a session token. A test may call start() several times, changing
 * server fields such as customer.enrolled or verification in between to choose the screen the next
 * start lands on. The exit result travels back as the system would route it: exitResult hands the
 * finished activity's result code and intent to the host, the launcher callback stores it in
 * result, and the SDK result JSON is parsed from its extra.
 */
package com.renvilio.sdk.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garvivo.host.StandInServers
import com.renvilio.host.ChecksServer
import com.renvilio.sdk.android.ux.activity.IngoSdkActivity
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK's entry screens, started as the app does: IngoSdkSession.start with a real launcher. */
@RunWith(RobolectricTestRunner::class)
class IngoSdkScreensTest {
    /**
     * The empty rule creates no activity of its own, so it can query whatever Compose content the
     * separately launched IngoSdkActivity shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit builds a new instance for each test, so every test gets its own server with no
     * requests, documents or sessions carried over.
     */
    private val server = ChecksServer()
    private lateinit var customer: ChecksServer.Customer
    private lateinit var host: ComponentActivity
    private lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Set only by the launcher callback, once exitResult hands the finished activity's result to
     * the host; null until then.
     */
    private var result: ActivityResult? = null

    @Before
    fun setUp() {
        // Later tests replace the handler by registering again under the same host name, and put
        // the server back the same way.
        StandInServers.register("checks.example", server)
        customer = server.addCustomer("c1", "Ada", "Lee", "ada@mail.example")
        server.addAccount(customer, "a1", "Everyday card", "visa")
        server.addAccount(customer, "a2", "Savings", "mastercard")
        // Token s1 is issued for customer c1, matching the defaults in session(); the forged token
        // in startLandsOnTheScreenTheServerStateCallsFor is one the server never issued.
        server.issueSession("s1", "c1")
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The launcher is registered directly on the registry with an explicit key and no
        // lifecycle owner, so registering after setup() has resumed the host is allowed.
        launcher = host.activityResultRegistry.register("ingo", ActivityResultContracts.StartActivityForResult()) { result = it }
        // The enrollment test revokes this permission later to reach the settings dialog.
        prepareDevice(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        // The scenario is only created by start(), and sessionRejectsEachBlankOrInvalidField never
        // calls it.
        if (::scenario.isInitialized) scenario.close()
    }

    /**
     * Returns the unbuilt builder with every required field set, so a test can spoil one field
     * through apply before build; the token defaults to the session issued in setUp.
     */
    private fun session(token: String = "s1") = IngoSdkSession.Builder(host)
        .sdkAuthorizationToken(token)
        .baseUrl("https://checks.example/mobile-sdk/")
        .customerId("c1")
        .fraudforceDeviceBlackbox("bb-1")
        .activityResultLauncher(launcher)

    /**
     * The intent the session started on the host, kept so exitResult can hand the result back
     * against the same request.
     */
    private lateinit var started: Intent
    private lateinit var scenario: ActivityScenario<IngoSdkActivity>
    /**
     * Captured inside onActivity, so the test thread can read its finishing state and the
     * activities it started.
     */
    private lateinit var activity: IngoSdkActivity

    /** Starts a session and the activity that it launches through the host's launcher. */
    private fun start(token: String = "s1") {
        // The previous activity is closed first, so only one IngoSdkActivity is live when Compose
        // looks for nodes.
        if (::scenario.isInitialized) scenario.close()
        // The single trailing lambda is the error callback, and it rethrows, so an invalid session
        // fails the test at once.
        session(token).build().start { throw it }
        // Robolectric records the launch from the host's launcher without running it; that intent
        // is then launched for real through ActivityScenario.
        started = shadowOf(host).nextStartedActivityForResult.intent
        scenario = ActivityScenario.launchActivityForResult(started)
        scenario.onActivity {
            activity = it
            // The capture and the later screens are not part of these tests: a blank fragment
            // stands in for a destination whose class is not in the build.
            it.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
                // runCatching swallows any instantiation failure and substitutes an empty
                // Fragment; destination() still reports the graph's destination name rather than
                // the fragment class.
                override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                    runCatching { super.instantiate(classLoader, className) }.getOrElse { Fragment() }
            }
        }
    }

    private fun await(text: String) {
        // Polls for up to ten seconds until some node's text contains the given substring, and
        // throws a timeout otherwise; it checks that nodes exist, not that they are displayed.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun destination(): String {
        var label = ""
        // The nav controller is read on the main thread; displayName is the destination's resource
        // name, and what follows the last slash is the bare id, such as
        // customerEnrollmentFragment.
        scenario.onActivity { label = it.findNavController(com.renvilio.sdk.android.R.id.ingo_sdk_nav_host).currentDestination!!.displayName }
        return label.substringAfterLast('/')
    }

    /** The activity's result, handed to the host's launcher as the system would: the SDK result JSON. */
    private fun exitResult(): JsonObject {
        // Only once the activity is finishing are its result code and intent final.
        compose.waitUntil(10_000) { activity.isFinishing }
        // Robolectric does not deliver the result to the host on its own, so it is pushed against
        // the original intent; this fires the launcher callback, which sets result.
        shadowOf(host).receiveResult(started, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // Every exit, error ones included, is expected as RESULT_OK; the actual outcome lives in
        // the JSON extra.
        assertEquals(Activity.RESULT_OK, result!!.resultCode)
        return Json.parseToJsonElement(result!!.data!!.getStringExtra("ingo_sdk_result")!!).jsonObject
    }

    /**
     * Reads exitCode as raw text and throws if the result has no such key.
     */
    private val JsonObject.exitCode get() = this["exitCode"]!!.jsonPrimitive.content

    @Test
    fun sessionRejectsEachBlankOrInvalidField() {
        // Each entry spoils one field of an otherwise valid session: a blank token, an empty URL,
        // a URL with no scheme, a host with a space, an empty blackbox or an empty customer id.
        val invalid = listOf<IngoSdkSession.Builder.() -> Unit>(
            { sdkAuthorizationToken(" ") },
            { baseUrl("") },
            { baseUrl("checks.example/mobile-sdk/") },
            { baseUrl("https://checks example/") },
            { fraudforceDeviceBlackbox("") },
            { customerId("") },
        )
        // The success callback throws, so a session that wrongly starts fails the test; the error
        // callback captures what validation reported.
        val errors = invalid.map { change ->
            var error: Exception? = null
            session().apply(change).build().start({ throw AssertionError("started") }) { error = it }
            error
        } + run {
            var error: Exception? = null
            IngoSdkSession.Builder(host).sdkAuthorizationToken("s1").baseUrl("https://checks.example/mobile-sdk/")
                .customerId("c1").fraudforceDeviceBlackbox("bb-1").build().start({}) { error = it }
            error
        }
        // The list's text is the failure message, so a null (no error at all) or a wrong type
        // shows which case slipped through.
        assertTrue(errors.toString(), errors.all { it is IllegalArgumentException })
        // Seven distinct messages prove that each case is rejected with its own message.
        assertEquals(7, errors.map { it!!.message }.distinct().size)
        // None of the cases may have launched anything on the host.
        assertEquals(null, shadowOf(host).nextStartedActivityForResult)
    }

    @Test
    fun startLandsOnTheScreenTheServerStateCallsFor() {
        start()
        // With the state seeded in setUp, the test expects account selection after exactly these
        // three requests, in this order.
        await("Select the account to add money to")
        assertEquals(listOf("POST authorize", "GET configuration", "GET customer"), server.requests)

        customer.enrolled = false
        // Each start builds a new session and activity, which pick up the changed server state.
        start()
        await("Tell us about yourself")
        assertEquals("customerEnrollmentFragment", destination())

        customer.enrolled = true
        customer.verification = "CUSTOMER_MANUAL_VERIFICATION_IN_PROGRESS"
        start()
        await("Verification in progress")
        // Done on this screen exits, and the result carries both the exit code and the module it
        // was in.
        compose.onNodeWithText("Done").performClick()
        val inProgress = exitResult()
        assertEquals("CUSTOMER_MANUAL_VERIFICATION_IN_PROGRESS", inProgress.exitCode)
        assertEquals("IDENTITY_VERIFICATION_IN_PROGRESS", inProgress["lastModule"]!!.jsonPrimitive.content)

        // A session that the partner never issued: the error dialog, then the exit with its result.
        start(token = "forged")
        await("Unauthorized")
        compose.onNodeWithText("Dismiss").performClick()
        assertEquals("UNAUTHORIZED", exitResult().exitCode)
    }

    @Test
    fun acceptingLegalDocumentsLeadsOnAndDecliningExits() {
        server.addPendingDocument(customer, "checks.example", "d1", "TERMS_AND_CONDITIONS", "Terms", "<p>Be <b>fair</b>.</p>")
        server.addPendingDocument(customer, "checks.example", "d2", "PRIVACY_POLICY", "Privacy", "<p>We keep it safe.</p>")
        // The first document's page fails to load: Retry loads it again and accepts nothing.
        StandInServers.register("checks.example") { if (it.requestURI.path.endsWith(".html")) it.close() else server.handle(it) }
        // The handler fails every .html request, so the first document's page shows Retry.
        start()
        await("Retry")
        // The server is restored before Retry, so the reload succeeds; neither the failed load nor
        // the retry may accept anything.
        StandInServers.register("checks.example", server)
        compose.onNodeWithText("Retry").performClick()
        await("Be fair.")
        assertTrue(customer.acceptedDocuments.isEmpty())
        compose.onNodeWithText("Accept").performClick()
        await("We keep it safe.")
        // Accept records d1 and moves straight on to the second document.
        assertEquals(listOf("d1"), customer.acceptedDocuments)
        compose.onNodeWithText("Decline").performClick()
        // Declining exits at once; the result still lists d1 and d2 as pending.
        val declined = exitResult()
        assertEquals("LEGAL_DOCUMENTS_PENDING_ACCEPTANCE", declined.exitCode)
        assertEquals(listOf("d1", "d2"), declined["pendingLegalDocuments"]!!.jsonArray.map { it.jsonObject["documentId"]!!.jsonPrimitive.content })
        // The decline may reach the server after the activity finishes, so it is polled rather
        // than asserted at once.
        compose.waitUntil(10_000) { customer.declinedDocuments == listOf("d2") }

        // A fresh start shows only the still-pending d2, and accepting it leads on to account
        // selection.
        start()
        await("We keep it safe.")
        compose.onNodeWithText("Accept").performClick()
        await("Select the account to add money to")
        assertEquals(listOf("d1", "d2"), customer.acceptedDocuments)
    }

    @Test
    fun enrollmentTakesOnlyValidFields() {
        customer.enrolled = false
        start()
        await("Tell us about yourself")
        // Under 18, SSNs that differ, a short phone number.
        compose.onNodeWithText("Date of birth").performTextInput("01152020")
        compose.onNodeWithText("Social Security number").performTextInput("123456789")
        compose.onNodeWithText("Confirm Social Security number").performTextInput("123456780")
        compose.onNodeWithText("Mobile phone number").performTextInput("55501001")
        compose.onNodeWithText("Enroll").assertIsNotEnabled()
        compose.onNodeWithText("Date of birth").performTextClearance()
        compose.onNodeWithText("Date of birth").performTextInput("01151990")
        compose.onNodeWithText("Confirm Social Security number").performTextClearance()
        compose.onNodeWithText("Confirm Social Security number").performTextInput("123456789")
        // Still disabled, because the phone number has only eight of its ten digits.
        compose.onNodeWithText("Enroll").assertIsNotEnabled()
        // Appending 00 completes the ten digits 5550100100 that the server later receives.
        compose.onNodeWithText("Mobile phone number").performTextInput("00")
        // Location denied for good: the dialog's Open settings opens the app's settings page.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Revoked only after the form is valid, so the permission check happens when Enroll is
        // tapped.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        compose.onNodeWithText("Enroll").assertIsEnabled().performClick()
        scenario.onActivity {
            // Robolectric records the permission request without answering it; the test answers
            // every requested permission with PERMISSION_DENIED, which is expected to bring up the
            // Open settings dialog.
            val request = shadowOf(it).lastRequestedPermission
            val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        }
        compose.onNodeWithText("Open settings").performClick()
        // Only the action is checked, not which app's settings page the intent targets.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Granting before the second tap lets enrollment go ahead with the location set in
        // prepareDevice.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        compose.onNodeWithText("Enroll").assertIsEnabled().performClick()
        await("Select the account to add money to")
        val sent = customer.enrollment!!
        // The server got plain digits: SSN and birth date as typed, and the phone number with its
        // appended 00.
        assertEquals(listOf("123456789", "01151990", "5550100100"), listOf("ssn", "dob", "mobilePhoneNumber").map { sent[it]!!.jsonPrimitive.content })
    }

    @Test
    fun selectingAnAccountKeepsItForTheSessionAndOpensTheCapture() {
        start()
        await("Savings")
        // Next stays disabled until an account is chosen, even though two are listed.
        compose.onNodeWithText("Next").assertIsNotEnabled()
        compose.onNodeWithText("Savings").performClick()
        compose.onNodeWithText("Next").assertIsEnabled().performClick()
        compose.waitForIdle()
        // The capture fragment may be the empty one from the factory, but the graph still names
        // its destination.
        assertEquals("captureCheckImagesFragment", destination())
        // The choice is read from the process-wide ingoApplicationState, where the UX state's
        // sessionMap holds the chosen Account under its class.
        val uxState = ingoApplicationState[IngoUxState::class] as IngoUxState
        assertEquals("a2", (uxState.sessionMap[Account::class] as Account).accountId)
    }

    @Test
    fun moreMenuLeadsToCustomerServiceWhichDialsTheConfiguredNumber() {
        start()
        await("Savings")
        compose.onNodeWithContentDescription("More").performClick()
        await("Activity & Policies")
        compose.onNodeWithText("Customer support").performClick()
        // This number comes from the configuration the server returned at start.
        await("(555) 010-0100")
        compose.onNodeWithText("(555) 010-0100").performClick()
        val dial = shadowOf(activity).nextStartedActivity
        // Compared as a pair so that a mismatch shows the action and data together; the data keeps
        // the number exactly as displayed, punctuation included.
        assertEquals(Intent.ACTION_DIAL to "tel:(555) 010-0100", dial.action to dial.data.toString())
    }

    @Test
    fun aPolicyPageThatFailsShowsItsErrorAndDismissingReturnsToTheMenu() {
        start()
        await("Savings")
        compose.onNodeWithContentDescription("More").performClick()
        await("Activity & Policies")
        compose.onNodeWithText("Privacy policy").performClick()
        // No document was added in this test, and the page is expected to show a Not found error.
        await("Not found")
        compose.onNodeWithText("Dismiss").performClick()
        compose.waitForIdle()
        // Dismissing returns to the menu rather than ending the session.
        assertEquals("moreMenuFragment", destination())
    }

    @Test
    fun terminalScreensExitWithTheirResult() {
        customer.verification = "CUSTOMER_IDENTITY_VERIFICATION_FAILURE"
        start()
        await("Identity not verified")
        compose.onNodeWithText("Done").performClick()
        // Verification failure leads start straight to a terminal screen, and Done exits with that
        // same code.
        assertEquals("CUSTOMER_IDENTITY_VERIFICATION_FAILURE", exitResult().exitCode)

        // Cleared so that the next start reaches account selection again.
        customer.verification = null
        // The failure screen is expected to show this body's title.
        val failure = """{"errorCode":"TRANSACTION_LOAD_FAILURE","title":"Load failed","status":409,"detail":"We could not add the money.","type":"about:blank"}"""
        start()
        await("Savings")
        scenario.onActivity {
            // Skips the capture flow by navigating the graph directly, with the argument keys the
            // failure screen reads.
            it.findNavController(com.renvilio.sdk.android.R.id.ingo_sdk_nav_host).navigate(
                com.renvilio.sdk.android.R.id.transactionLoadFailureFragment,
                bundleOf("KEY_TRANSACTION_LOAD_FAILURE_RESPONSE" to failure, "KEY_TRANSACTION_ID" to "t-9")
            )
        }
        await("Load failed")
        // Customer support opens the customer service page; back returns to the failure.
        compose.onNodeWithText("Customer support").performClick()
        compose.waitForIdle()
        assertEquals("customerServiceFragment", destination())
        // Back from customer service returns to the failure screen instead of exiting.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await("Load failed")
        compose.onNodeWithText("Done").performClick()
        val loadFailure = exitResult()
        assertEquals("TRANSACTION_LOAD_FAILURE", loadFailure.exitCode)
        // The id passed under KEY_TRANSACTION_ID comes back as transactionReferenceNumber.
        assertEquals("t-9", loadFailure["transactionReferenceNumber"]!!.jsonPrimitive.content)

        start()
        await("Savings")
        scenario.onActivity {
            it.findNavController(com.renvilio.sdk.android.R.id.ingo_sdk_nav_host).navigate(
                com.renvilio.sdk.android.R.id.identityDocumentsUploadedFragment,
                bundleOf("title" to "Documents received", "details" to "We will review them.")
            )
        }
        await("We will review them.")
        compose.onNodeWithText("Done").performClick()
        // Done on this screen exits with the generic customer exit code rather than one of its
        // own.
        assertEquals("CUSTOMER_EXIT_SDK", exitResult().exitCode)
    }
}

/** A device for the SDK's screens: no animations, the given permissions, and a known location. */
internal fun prepareDevice(vararg permissions: String) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // Spinners animate for ever; without animations the screens settle between steps.
    Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    // The permissions are spread into the vararg, so any number of them, or none, can be granted.
    shadowOf(app).grantPermissions(*permissions)
    // A cached GPS fix at 40.7, -74.0, so code reading the last known location finds it without
    // waiting for updates.
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
        LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0; time = 1_000 }
    )
}
