package com.renvilio.sdk.kotlin.ux.textmachine

/**
 * Formats the digits typed into an amount field, read as cents, as dollars: "" is "$0.00",
 * "5" is "$0.05", "123456" is "$1,234.56". Anything but digits is ignored.
 */
class AmountInputTextMachine(input: String) {
    val formattedTextString: String

    init {
        val cents = input.filter { it.isDigit() }.trimStart('0').padStart(3, '0')
        val dollars = cents.dropLast(2).reversed().chunked(3).joinToString(",").reversed()
        formattedTextString = "$$dollars.${cents.takeLast(2)}"
    }
}
