package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color as AndroidColor
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.isNightMode
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

open class IngoSdkComposables : IngoComposable(){


    /*
     * Tappable row with an icon, a text label and a trailing arrow,
     * coloured from the current theme.
     */
    @Composable
    fun MenuRow(
        text: String = "",
        iconRes: Int,
        contentDescription: String = "",
        onClick: () -> Unit = {}
    ){


        // Night mode picks the secondary background, day mode the plain one. The cast fails unless
        // an AppCompatDelegate is stored under that key, and parseColor throws
        // IllegalArgumentException for a theme string it cannot parse.
        Box(Modifier.fillMaxWidth().background(if((ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate).isNightMode()){
            Color(AndroidColor.parseColor(currentTheme().secondaryBackgroundColor))
        }else{
            Color(AndroidColor.parseColor(currentTheme().backgroundColor))
            })
            .clickable {
               onClick.invoke()
            }, Alignment.TopStart)
        {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start){

                IngoIcon(painterResource(iconRes),
                    contentDescription,
                    24,
                    AndroidColor.parseColor(currentTheme().secondaryColor)
                )

                Spacer(modifier = Modifier.width(16.dp))

                // The weight takes all width left after the icons and spacers, keeping the arrow
                // pinned to the end edge.
                PrimaryText(
                    Modifier.weight(1f),
                    text
                )


                Spacer(modifier = Modifier.width(16.dp))

                IngoIcon(painterResource(R.drawable.ic_baseline_navigate_next_24),
                    contentDescription,
                    24,
                    AndroidColor.parseColor(currentTheme().primaryColor)
                )


            }
        }

    }


}
