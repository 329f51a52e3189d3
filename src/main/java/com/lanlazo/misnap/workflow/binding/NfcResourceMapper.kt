/*
 * Picks the Android resource ids that guide a user through an NFC chip read of an identity
 * document: a string for the search instruction and a drawable for each reading stage. Each of the
 * two public entry points first asks NfcDocumentUtil where the chip sits in this document, using
 * the parsed MRZ, and asks NfcDeviceAntennaUtil where the phone's antenna is. It then passes those
 * two locations to a private lookup chosen by document type and, for animations, by stage.
 * Passports depend on both locations, while ID cards and EU driving licences depend only on the
 * antenna. Every lookup returns 0 when no resource fits, so callers must check for 0 before using
 * the result.
 */
package com.lanlazo.misnap.workflow.binding

import android.content.Context
import com.lanlazo.misnap.core.MiSnapSettings.Nfc.Advanced.DocType
import com.lanlazo.misnap.core.Mrz
import com.lanlazo.misnap.nfc.util.NfcDeviceAntennaUtil.Location
import com.lanlazo.misnap.nfc.util.NfcDocumentUtil
import com.lanlazo.misnap.nfc.util.NfcDocumentUtil.ChipLocation
import com.lanlazo.misnap.workflow.R
import com.lanlazo.misnap.workflow.fragment.NfcReaderFragment
import com.lanlazo.misnap.nfc.util.NfcDeviceAntennaUtil

object NfcResourceMapper {

    /**
     * Get the strings to display by default when searching for a chip inside of an ID document
     *
     * @param docType           ID document type
     * @param mrz               DTO containing parsed MRZ fields
     * @return                  string resource id with layout instructions, or 0 if none applies
     */
    @JvmStatic
    fun getInstructionId(context: Context, docType: DocType, mrz: Mrz): Int {
        // Both locations are looked up fresh on every call, with nothing cached; the chip lookup
        // runs even for ID and EU_DL, whose branches never read it.
        val chipLocation: ChipLocation = NfcDocumentUtil.getNfcDocumentChipLocation(context, mrz)
        val antennaLocation: Location = NfcDeviceAntennaUtil.getNfcAntennaLocation(context)
        // This when is an expression with no else, so it compiles only while it names every
        // DocType constant; a new document type therefore needs a branch here and in all four
        // stage branches of getAnimationId.
        return when (docType) {
            // Only the passport lookup takes the chip location, because the ID and driving-licence
            // resources vary by antenna position alone.
            DocType.PASSPORT -> getPassportSearchInstructionId(
                chipLocation,
                antennaLocation
            )
            DocType.ID -> getIdSearchInstructionId(antennaLocation)
            DocType.EU_DL -> getDlSearchInstructionId(antennaLocation)
        }
    }

    /**
     * Get the animation to show for the given stage of reading the ID document via NFC
     *
     * @param docType           ID document type
     * @param mrz               DTO containing parsed MRZ fields
     * @param stage             current NFC reading stage
     * @return                  animation resource id, or 0 if none applies
     */
    @JvmStatic
    fun getAnimationId(
        context: Context,
        docType: DocType,
        mrz: Mrz,
        stage: NfcReaderFragment.Stage
    ): Int {
        // Same two lookups as getInstructionId, repeated here because the two public methods share
        // no state; a screen that calls both makes each util call twice.
        val chipLocation: ChipLocation = NfcDocumentUtil.getNfcDocumentChipLocation(context, mrz)
        val antennaLocation: Location = NfcDeviceAntennaUtil.getNfcAntennaLocation(context)
        // The stage picks the animation family first and the document type picks the variant
        // second, giving twelve private lookups (three document types times four families).
        return when (stage) {
            NfcReaderFragment.Stage.SEARCHING -> when (docType) {
                DocType.PASSPORT -> getPassportSearchingAnimationId(
                    chipLocation,
                    antennaLocation
                )
                DocType.ID -> getIdSearchingAnimationId(antennaLocation)
                DocType.EU_DL -> getDlSearchingAnimationId(antennaLocation)
            }
            NfcReaderFragment.Stage.READING -> when (docType) {
                DocType.PASSPORT -> getPassportReadingAnimationId(
                    chipLocation,
                    antennaLocation
                )
                DocType.ID -> getIdReadingAnimationId(antennaLocation)
                DocType.EU_DL -> getDlReadingAnimationId(antennaLocation)
            }
            NfcReaderFragment.Stage.SUCCESS -> when (docType) {
                DocType.PASSPORT -> getPassportSuccessAnimationId(
                    chipLocation,
                    antennaLocation
                )
                DocType.ID -> getIdSuccessAnimationId(antennaLocation)
                DocType.EU_DL -> getDlSuccessAnimationId(antennaLocation)
            }
            else -> when (docType) {
                DocType.PASSPORT -> getPassportFailureAnimationId(
                    chipLocation,
                    antennaLocation
                )
                DocType.ID -> getIdFailureAnimationId(antennaLocation)
                DocType.EU_DL -> getDlFailureAnimationId(antennaLocation)
            }
        }
    }

    /**
     * The branches run top to bottom, and the first eight each need an exact chip and antenna
     * pair, so FRONT or BACK paired with Location.UNAVAILABLE matches none of them. For example,
     * chip BACK with antenna MIDDLE returns the BackDeviceMiddle string, while chip FRONT with
     * antenna UNAVAILABLE falls through to else and returns 0.
     */
    private fun getPassportSearchInstructionId(
        chipLocation: ChipLocation,
        antennaLocation: Location
    ) = when {
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.TOP -> { // Passport Front, Device Top
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportFrontDeviceTopMessage
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.MIDDLE -> { // Passport Front, Device Middle
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportFrontDeviceMiddleMessage
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.BOTTOM -> { // Passport Front, Device Bottom
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportFrontDeviceBottomMessage
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.UNKNOWN -> { // Passport Front, Device Unknown
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportFrontDeviceUnknownMessage
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.TOP -> { // Passport Back, Device Top
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportBackDeviceTopMessage
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.MIDDLE -> { // Passport Back, Device Middle
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportBackDeviceMiddleMessage
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.BOTTOM -> { // Passport Back, Device Bottom
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportBackDeviceBottomMessage
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.UNKNOWN -> { // Passport Back, Device Unknown
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportBackDeviceUnknownMessage
        }
        // This branch ignores the antenna, so an unknown chip position yields the generic passport
        // message even when the antenna is UNAVAILABLE. The trailing else covers FRONT or BACK
        // with an UNAVAILABLE antenna, plus any other ChipLocation value.
        chipLocation == ChipLocation.UNKNOWN -> {
            R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsPassportUnknownMessage
        }
        else -> 0
    }

    /**
     * Location has exactly five constants, as the exhaustive whens further down show, so this else
     * is reached only by Location.UNAVAILABLE and returns 0.
     */
    private fun getIdSearchInstructionId(antennaLocation: Location) =
        when (antennaLocation) {
            Location.TOP -> { // Id, Device Top
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsIdDeviceTopMessage
            }
            Location.MIDDLE -> { // Id, Device Middle
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsIdDeviceMiddleMessage
            }
            Location.BOTTOM -> { // Id, Device Bottom
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsIdDeviceBottomMessage
            }
            Location.UNKNOWN -> { // Id, Device Unknown
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsIdDeviceUnknownMessage
            }
            else -> 0
        }

    /**
     * Same antenna-only mapping as the ID version, with driving-licence strings; UNAVAILABLE again
     * reaches else and yields 0.
     */
    private fun getDlSearchInstructionId(antennaLocation: Location) =
        when (antennaLocation) {
            Location.TOP -> { // Dl, Device Top
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsDlDeviceTopMessage
            }
            Location.MIDDLE -> { // Dl, Device Middle
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsDlDeviceMiddleMessage
            }
            Location.BOTTOM -> { // Dl, Device Bottom
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsDlDeviceBottomMessage
            }
            Location.UNKNOWN -> { // Dl, Device Unknown
                R.string.misnapWorkflowNfcReaderFragmentSearchInstructionsDlDeviceUnknownMessage
            }
            else -> 0
        }

    /**
     * Same decision table as the passport search instruction. FRONT selects the biopage drawables
     * and BACK the back-cover ones. For example, chip BACK with antenna TOP returns
     * misnap_nfc_animated_failure_passport_back_cover_device_top, chip UNKNOWN with any antenna
     * returns the generic passport failure drawable, and FRONT or BACK with an UNAVAILABLE antenna
     * returns 0.
     */
    private fun getPassportFailureAnimationId(chipLocation: ChipLocation, antennaLocation: Location) = when {
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.TOP -> {
            R.drawable.misnap_nfc_animated_failure_passport_biopage_device_top
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_failure_passport_biopage_device_middle
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_failure_passport_biopage_device_bottom
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_failure_passport_biopage_device_unknown
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.TOP -> {
            R.drawable.misnap_nfc_animated_failure_passport_back_cover_device_top
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_failure_passport_back_cover_device_middle
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_failure_passport_back_cover_device_bottom
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_failure_passport_back_cover_device_unknown
        }
        chipLocation == ChipLocation.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_failure_passport_unknown
        }
        else -> 0
    }

    /**
     * Unlike the instruction lookups, this when lists all five Location constants and has no else,
     * so adding a Location constant stops this compiling until a branch is added. The instruction
     * lookups would instead send the new value to 0.
     */
    private fun getIdFailureAnimationId(antennaLocation: Location) = when (antennaLocation) {
        Location.TOP -> {
            R.drawable.misnap_nfc_animated_failure_id_device_top
        }
        Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_failure_id_device_middle
        }
        Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_failure_id_device_bottom
        }
        Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_failure_id_device_unknown
        }
        // With no antenna position the ID failure animation has nothing to show, so 0 is returned
        // and the caller must skip displaying an animation.
        Location.UNAVAILABLE -> 0
    }

    /**
     * Mirrors the ID failure lookup with driving-licence drawables; again each Location constant
     * is named, so the when stays exhaustive without an else.
     */
    private fun getDlFailureAnimationId(antennaLocation: Location) = when (antennaLocation) {
        Location.TOP -> {
            R.drawable.misnap_nfc_animated_failure_dl_device_top
        }
        Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_failure_dl_device_middle
        }
        Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_failure_dl_device_bottom
        }
        Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_failure_dl_device_unknown
        }
        Location.UNAVAILABLE -> 0
    }

    /**
     * Success-stage counterpart of the passport table. The eight exact chip and antenna pairs are
     * tested first, then an UNKNOWN chip for any antenna, and everything else, such as FRONT with
     * UNAVAILABLE, yields 0.
     */
    private fun getPassportSuccessAnimationId(
        chipLocation: ChipLocation,
        antennaLocation: Location
    ) = when {
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.TOP -> {
            R.drawable.misnap_nfc_animated_success_passport_biopage_device_top
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_success_passport_biopage_device_middle
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_success_passport_biopage_device_bottom
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_success_passport_biopage_device_unknown
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.TOP -> {
            R.drawable.misnap_nfc_animated_success_passport_back_cover_device_top
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_success_passport_back_cover_device_middle
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_success_passport_back_cover_device_bottom
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_success_passport_back_cover_device_unknown
        }
        chipLocation == ChipLocation.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_success_passport_unknown
        }
        else -> 0
    }

    /**
     * Antenna-only success mapping for ID cards: TOP, MIDDLE, BOTTOM and UNKNOWN each have a
     * drawable, and UNAVAILABLE gives 0.
     */
    private fun getIdSuccessAnimationId(antennaLocation: Location) = when (antennaLocation) {
        Location.TOP -> {
            R.drawable.misnap_nfc_animated_success_id_device_top
        }
        Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_success_id_device_middle
        }
        Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_success_id_device_bottom
        }
        Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_success_id_device_unknown
        }
        Location.UNAVAILABLE -> 0
    }

    /**
     * Driving-licence success drawables chosen by antenna position alone; UNAVAILABLE gives 0, as
     * in every antenna-only animation lookup.
     */
    private fun getDlSuccessAnimationId(antennaLocation: Location) = when (antennaLocation) {
        Location.TOP -> {
            R.drawable.misnap_nfc_animated_success_dl_device_top
        }
        Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_success_dl_device_middle
        }
        Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_success_dl_device_bottom
        }
        Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_success_dl_device_unknown
        }
        Location.UNAVAILABLE -> 0
    }

    /**
     * Reading-stage passport table with the same priority as the others. For example, chip FRONT
     * with antenna BOTTOM returns the biopage_device_bottom reading drawable, while an UNKNOWN
     * chip returns the generic passport reading drawable whatever the antenna reports.
     */
    private fun getPassportReadingAnimationId(
        chipLocation: ChipLocation,
        antennaLocation: Location
    ) = when {
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.TOP -> {
            R.drawable.misnap_nfc_animated_reading_passport_biopage_device_top
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_reading_passport_biopage_device_middle
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_reading_passport_biopage_device_bottom
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_reading_passport_biopage_device_unknown
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.TOP -> {
            R.drawable.misnap_nfc_animated_reading_passport_back_cover_device_top
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_reading_passport_back_cover_device_middle
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_reading_passport_back_cover_device_bottom
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_reading_passport_back_cover_device_unknown
        }
        chipLocation == ChipLocation.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_reading_passport_unknown
        }
        else -> 0
    }

    /**
     * Reading-stage ID lookup; because the chip location is not consulted, an ID card whose chip
     * position is unknown still gets an antenna-specific animation.
     */
    private fun getIdReadingAnimationId(antennaLocation: Location) = when (antennaLocation) {
        Location.TOP -> {
            R.drawable.misnap_nfc_animated_reading_id_device_top
        }
        Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_reading_id_device_middle
        }
        Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_reading_id_device_bottom
        }
        Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_reading_id_device_unknown
        }
        // UNAVAILABLE maps to 0 here just as in the success and failure lookups, so an ID read
        // with no antenna position shows no reading animation.
        Location.UNAVAILABLE -> 0
    }

    /**
     * Reading-stage driving-licence lookup, keyed only on where the device antenna is; like the ID
     * version it has no else and must name any new Location constant.
     */
    private fun getDlReadingAnimationId(antennaLocation: Location) = when (antennaLocation) {
        Location.TOP -> {
            R.drawable.misnap_nfc_animated_reading_dl_device_top
        }
        Location.MIDDLE -> {
            R.drawable.misnap_nfc_animated_reading_dl_device_middle
        }
        Location.BOTTOM -> {
            R.drawable.misnap_nfc_animated_reading_dl_device_bottom
        }
        Location.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_reading_dl_device_unknown
        }
        Location.UNAVAILABLE -> 0
    }

    /**
     * Searching-stage passport table, used when getAnimationId is called with Stage.SEARCHING. Its
     * branch order matches the search instruction lookup, so for the same inputs the instruction
     * and the animation describe the same chip side and antenna position. For example, FRONT with
     * TOP gives the Passport Front Device Top string and the biopage_device_top searching
     * drawable.
     */
    private fun getPassportSearchingAnimationId(
        chipLocation: ChipLocation,
        antennaLocation: Location
    ) = when {
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.TOP -> { // Passport Bio, Device Top
            R.drawable.misnap_nfc_animated_searching_passport_biopage_device_top
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.MIDDLE -> { // Passport Bio, Device Middle
            R.drawable.misnap_nfc_animated_searching_passport_biopage_device_middle
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.BOTTOM -> { // Passport Bio, Device Bottom
            R.drawable.misnap_nfc_animated_searching_passport_biopage_device_bottom
        }
        chipLocation == ChipLocation.FRONT && antennaLocation == Location.UNKNOWN -> { // Passport Bio, Device Unknown
            R.drawable.misnap_nfc_animated_searching_passport_biopage_device_unknown
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.TOP -> { // Passport Back, Device Top
            R.drawable.misnap_nfc_animated_searching_passport_back_cover_device_top
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.MIDDLE -> { // Passport Back, Device Middle
            R.drawable.misnap_nfc_animated_searching_passport_back_cover_device_middle
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.BOTTOM -> { // Passport Back, Device Bottom
            R.drawable.misnap_nfc_animated_searching_passport_back_cover_device_bottom
        }
        chipLocation == ChipLocation.BACK && antennaLocation == Location.UNKNOWN -> { // Passport Back, Device Unknown
            R.drawable.misnap_nfc_animated_searching_passport_back_cover_device_unknown
        }
        // As in every passport table, an UNKNOWN chip is checked only after the eight exact pairs,
        // and it wins over the else for any antenna value, including UNAVAILABLE.
        chipLocation == ChipLocation.UNKNOWN -> {
            R.drawable.misnap_nfc_animated_searching_passport_unknown
        }
        else -> 0
    }

    /**
     * Searching-stage ID lookup written with a block body and an explicit Int return type, unlike
     * its siblings; the mapping rule is the same: four antenna positions map to drawables and
     * UNAVAILABLE maps to 0.
     */
    private fun getIdSearchingAnimationId(antennaLocation: Location): Int {
        return when (antennaLocation) {
            Location.TOP -> {
                R.drawable.misnap_nfc_animated_searching_id_device_top
            }
            Location.MIDDLE -> {
                R.drawable.misnap_nfc_animated_searching_id_device_middle
            }
            Location.BOTTOM -> {
                R.drawable.misnap_nfc_animated_searching_id_device_bottom
            }
            Location.UNKNOWN -> {
                R.drawable.misnap_nfc_animated_searching_id_device_unknown
            }
            // Returning 0 rather than a fallback drawable means the searching screen for an ID has
            // no animation when the device reports no antenna location.
            Location.UNAVAILABLE -> 0
        }
    }

    /**
     * Searching-stage driving-licence lookup; it pairs with getDlSearchInstructionId, which picks
     * the matching text for the same antenna position, except that UNAVAILABLE yields 0 in both.
     */
    private fun getDlSearchingAnimationId(antennaLocation: Location): Int {
        return when (antennaLocation) {
            Location.TOP -> {
                R.drawable.misnap_nfc_animated_searching_dl_device_top
            }
            Location.MIDDLE -> {
                R.drawable.misnap_nfc_animated_searching_dl_device_middle
            }
            Location.BOTTOM -> {
                R.drawable.misnap_nfc_animated_searching_dl_device_bottom
            }
            Location.UNKNOWN -> {
                R.drawable.misnap_nfc_animated_searching_dl_device_unknown
            }
            // Last branch of the exhaustive when; together with the other antenna-only lookups,
            // this makes UNAVAILABLE produce 0 for both ID and driving-licence documents in every
            // stage.
            Location.UNAVAILABLE -> 0
        }
    }
}
