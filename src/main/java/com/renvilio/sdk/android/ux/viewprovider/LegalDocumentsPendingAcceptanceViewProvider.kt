package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocument

@Composable
fun AcceptLegalDocumentsViewProviderPreview() {
    // Every state is wrapped in remember so it survives recomposition. The error states start as
    // null and the names as empty strings.
    AcceptLegalDocumentsViewProvider(onAccept = { /* no-op */ },
            legalDocument = remember {
                mutableStateOf(LegalDocument(
                        id = "id", url = "http://google.com", type = "TERMS_AND_CONDITIONS", name = "Terms and Conditions"))
            }, isAccepted = remember { mutableStateOf(true) },
            firstName = remember { mutableStateOf("") },
            lastName = remember { mutableStateOf("") },
            onDecline = { /* no-op */ },
            dismissed = { /* no-op */ },
            errorTitle = remember { mutableStateOf(null) },
            errorMessage = remember { mutableStateOf(null) },
            documentError = remember { mutableStateOf(null) }).View()
}
