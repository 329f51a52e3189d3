package com.renvilio.sdk.kotlin.ux

import kotlinx.serialization.Serializable

/**
 * One palette of the SDK screens, each colour as "#RRGGBB" or "#AARRGGBB". The defaults are the
 * built-in light palette.
 */
@Serializable
data class IngoSdkColorTheme(
    val primaryColor: String = "#1B3A6B",
    val secondaryColor: String = "#1E7D46",
    val tertiaryColor: String = "#5C6670",
    val backgroundColor: String = "#FFFFFF",
    val secondaryBackgroundColor: String = "#EEF1F5",
    val primaryInverseTextColor: String = "#FFFFFF",
    val alertColor: String = "#B86E00",
    val errorColor: String = "#C62828",
)

/**
 * The built-in dark palette.
 */
fun ingoSdkDefaultDarkColorTheme(): IngoSdkColorTheme = IngoSdkColorTheme(
    primaryColor = "#9CC2FF",
    secondaryColor = "#6FD39B",
    tertiaryColor = "#B0B8C0",
    backgroundColor = "#121417",
    secondaryBackgroundColor = "#23272C",
    primaryInverseTextColor = "#121417",
    alertColor = "#FFB74D",
    errorColor = "#EF9A9A",
)
