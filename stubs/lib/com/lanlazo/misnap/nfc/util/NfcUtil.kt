/* Stand-in for the MiSnap document-capture SDK (not served here): where the NFC chip and antenna are. */
package com.lanlazo.misnap.nfc.util

import android.content.Context
import android.nfc.NfcAdapter
import android.os.Build
import com.lanlazo.misnap.core.Mrz

object NfcDeviceAntennaUtil {
    enum class Location { TOP, MIDDLE, BOTTOM, UNKNOWN, UNAVAILABLE }

    /**
     * The third of the device's height that holds its NFC antenna, from the platform's antenna
     * information (Android 14 on); UNKNOWN when the platform gives none, UNAVAILABLE without NFC.
     */
    fun getNfcAntennaLocation(context: Context): Location {
        val adapter = NfcAdapter.getDefaultAdapter(context) ?: return Location.UNAVAILABLE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return Location.UNKNOWN
        val info = adapter.nfcAntennaInfo ?: return Location.UNKNOWN
        val antenna = info.availableNfcAntennas.firstOrNull()
        if (antenna == null || info.deviceHeight <= 0) return Location.UNKNOWN
        return when (antenna.locationY * 3 / info.deviceHeight) {
            0 -> Location.TOP
            1 -> Location.MIDDLE
            else -> Location.BOTTOM
        }
    }
}

object NfcDocumentUtil {
    enum class ChipLocation { FRONT, BACK, UNKNOWN }

    /** Where the chip sits in each issuing country's documents; a country not listed is UNKNOWN. */
    val chipLocations = mutableMapOf<String, ChipLocation>()

    fun getNfcDocumentChipLocation(context: Context, mrz: Mrz): ChipLocation =
        chipLocations[mrz.issuingCountry] ?: ChipLocation.UNKNOWN
}
