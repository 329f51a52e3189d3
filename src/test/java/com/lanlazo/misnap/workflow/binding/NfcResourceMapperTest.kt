/*
 * Checks which NFC instruction string and which animation drawable NfcResourceMapper picks for a
 * document type, an MRZ and a reader stage, given where the phone's NFC antenna sits. antennaAt
 * rewrites the Robolectric NFC shadows before each case. NfcDocumentUtil.chipLocations, shared
 * static state, maps the front and back MRZ strings to chip locations for passports. The map is
 * filled when the test instance is created and cleared after every test. The last test drives
 * MiSnapBindingsExample.nfcReading to check that the chosen pair lands in a TextView and an
 * ImageView.
 */
package com.lanlazo.misnap.workflow.binding

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.AvailableNfcAntenna
import android.nfc.NfcAdapter
import android.nfc.NfcAntennaInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanlazo.misnap.core.MiSnapSettings.Nfc.Advanced.DocType
import com.lanlazo.misnap.core.Mrz
import com.lanlazo.misnap.example.MiSnapBindingsExample
import com.lanlazo.misnap.nfc.util.NfcDocumentUtil
import com.lanlazo.misnap.nfc.util.NfcDocumentUtil.ChipLocation
import com.lanlazo.misnap.workflow.R
import com.lanlazo.misnap.workflow.fragment.NfcReaderFragment.Stage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class NfcResourceMapperTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * front and back are mapped to FRONT and BACK by the init block, while unknown has no entry in
     * chipLocations.
     */
    private val front = Mrz("D<<")
    private val back = Mrz("UTO")
    private val unknown = Mrz("XXA")

    /**
     * This runs once per test instance, and JUnit creates a new instance for each test, so every
     * test starts with both entries.
     */
    init {
        NfcDocumentUtil.chipLocations.putAll(mapOf("D<<" to ChipLocation.FRONT, "UTO" to ChipLocation.BACK))
    }

    @After
    fun forgetChips() = NfcDocumentUtil.chipLocations.clear()

    /** A 150 mm high phone whose antenna is [y] mm from its top, or one without NFC. */
    private fun antennaAt(y: Int?) {
        // NFC is always reported as a feature, and only the hardware flag and the antenna info
        // vary.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(y != null)
        if (y != null) {
            // The antenna is at x = 35 on a 70 × 150 mm non-foldable device. In the tests below, y
            // = 20 gives top, 75 gives middle, and 130 or 140 give bottom.
            shadowOf(NfcAdapter.getDefaultAdapter(context))
                .setNfcAntennaInfo(NfcAntennaInfo(70, 150, false, listOf(AvailableNfcAntenna(35, y))))
        }
    }

    /**
     * Returns the instruction string id and the animation drawable id, in that order, and 0 where
     * nothing is chosen.
     */
    private fun ids(docType: DocType, mrz: Mrz, stage: Stage) = listOf(
        NfcResourceMapper.getInstructionId(context, docType, mrz),
        NfcResourceMapper.getAnimationId(context, docType, mrz, stage)
    )

    @Test
    fun passportFollowsTheChipAndTheAntenna() {
        // A passport with its chip at the front and the antenna near the top gets the biopage
        // device_top pair, and the stage only changes the animation.
        antennaAt(20)
        assertEquals(
            listOf(
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportFrontDeviceTopMessage,
                R.drawable.misnap_nfc_animated_searching_passport_biopage_device_top
            ),
            ids(DocType.PASSPORT, front, Stage.SEARCHING)
        )
        assertEquals(R.drawable.misnap_nfc_animated_failure_passport_biopage_device_top, ids(DocType.PASSPORT, front, Stage.FAILURE)[1])
        // With the chip at the back and the antenna near the bottom, the passport gets the
        // back-cover device_bottom resources for the reading stage.
        antennaAt(130)
        assertEquals(
            listOf(
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportBackDeviceBottomMessage,
                R.drawable.misnap_nfc_animated_reading_passport_back_cover_device_bottom
            ),
            ids(DocType.PASSPORT, back, Stage.READING)
        )
        // Without NFC hardware, a passport whose MRZ has no chip entry gets the Unknown pair,
        // while the front passport gets 0 for both ids.
        antennaAt(null)
        assertEquals(
            listOf(
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportUnknownMessage,
                R.drawable.misnap_nfc_animated_success_passport_unknown
            ),
            ids(DocType.PASSPORT, unknown, Stage.SUCCESS)
        )
        assertEquals(listOf(0, 0), ids(DocType.PASSPORT, front, Stage.SEARCHING))
    }

    @Test
    fun idAndDrivingLicenceFollowTheAntennaAlone() {
        // ID and EU_DL are chosen by the antenna position alone: the back and unknown MRZs both
        // give the middle resources at y = 75.
        antennaAt(75)
        assertEquals(
            listOf(
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsIdDeviceMiddleMessage,
                R.drawable.misnap_nfc_animated_failure_id_device_middle
            ),
            ids(DocType.ID, back, Stage.FAILURE)
        )
        assertEquals(
            listOf(
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsDlDeviceMiddleMessage,
                R.drawable.misnap_nfc_animated_success_dl_device_middle
            ),
            ids(DocType.EU_DL, unknown, Stage.SUCCESS)
        )
        // Without NFC hardware, ID and driving licence get no resources at all.
        antennaAt(null)
        assertEquals(listOf(0, 0), ids(DocType.ID, front, Stage.READING))
        assertEquals(listOf(0, 0), ids(DocType.EU_DL, front, Stage.SEARCHING))
    }

    @Test
    fun exampleShowsTheInstructionAndAnimation() {
        // y = 140 selects the bottom driving-licence pair, which nfcReading puts into the TextView
        // and the ImageView.
        antennaAt(140)
        val text = TextView(context)
        val animation = ImageView(context)
        MiSnapBindingsExample.nfcReading(text, animation, DocType.EU_DL, front, Stage.SEARCHING)
        assertEquals(
            context.getString(R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsDlDeviceBottomMessage),
            text.text.toString()
        )
        assertEquals(
            R.drawable.misnap_nfc_animated_searching_dl_device_bottom,
            shadowOf(animation.drawable).createdFromResId
        )
    }
}
