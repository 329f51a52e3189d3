/*
 * Renders transaction history as a lazy list built from cells(), which flattens the loaded
 * transactions into a date header per createdOn value followed by that day's rows. A trailing
 * loading cell appears while hasMore is true. Composing that cell triggers loadMore, so paging is
 * driven by the user scrolling to the end. Rows report taps through transactionClicked, and
 * failures show in the shared FailureDialog.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionDetails
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.textmachine.AmountInputTextMachine
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The transaction history: the transactions loaded so far under a header per day, and a loading
 * cell that asks for the next page while more remain.
 */
internal class TransactionHistoryViewProvider(
    private val transactions: MutableState<List<TransactionDetails>>,
    private val hasMore: MutableState<Boolean>,
    private val navigationClicked: () -> Unit,
    private val loadMore: () -> Unit,
    private val transactionClicked: (TransactionDetails) -> Unit,
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
) : IngoSdkComposables() {

    /**
     * Rebuilt on every recomposition of the list. Reading transactions.value and hasMore.value
     * there makes changes to either redraw it.
     */
    private fun cells(): List<HistoryCell> = buildList {
        // groupBy keeps the order in which each day first appears. An unsorted list therefore gets
        // headers in first-seen order, with later rows of a day pulled up under its header.
        transactions.value.groupBy { it.createdOn }.forEach { (day, dayTransactions) ->
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day)!!
            // parse throws ParseException when createdOn does not match yyyy-MM-dd. The header
            // shows the date in the MMM d, yyyy pattern.
            add(DateHeaderCell(SimpleDateFormat("MMM d, yyyy", Locale.US).format(date), date))
            dayTransactions.forEach { add(TransactionCell(it)) }
        }
        // At most one loading cell, always last.
        if (hasMore.value) add(LoadingCell())
    }

    @Composable
    fun View() {
        IngoSdkMaterialTheme(delegate = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {
            Scaffold(
                topBar = { TopAppBar(title = stringResource(R.string.ingo_check_status), navigationOnClick = navigationClicked, showActions = false) },
                containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
            ) { padding ->
                LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
                    items(cells()) { cell ->
                        when (cell) {
                            is DateHeaderCell -> SecondaryText(text = cell.displayHeader, modifier = Modifier.padding(16.dp))
                            is TransactionCell -> TransactionRow(cell.transactionDetails)
                            is LoadingCell -> {
                                IngoCircularProgressIndicator()
                                // Keyed on the list size, loadMore runs when the cell first
                                // composes and again only after the count changes. A page that
                                // adds nothing leaves the key unchanged and asks for no more.
                                LaunchedEffect(transactions.value.size) { loadMore() }
                            }
                        }
                    }
                }
                // Drawn inside the Scaffold after the list; it renders only while a failure is
                // set.
                FailureDialog(failure, failureAction, retryAction)
            }
        }
    }

    @Composable
    private fun TransactionRow(details: TransactionDetails) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable { transactionClicked(details) }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is shown only when getIconId returns an id.
            getIconId(details)?.let { IngoIcon(painter = painterResource(it), size = 32, tint = getColorForIcon(details)) }
            Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
                PrimaryText(text = AmountInputTextMachine(details.checkAmountInCents.toString()).formattedTextString)
                // Falls back to the reference number when there is no funding destination or its
                // nickname is null.
                SecondaryText(text = details.fundingDestinations.firstOrNull()?.accountNickname ?: details.transactionReferenceNumber, style = ingoTypography.bodySmall)
            }
            // Turns the status code into words, e.g. "IN_REVIEW" becomes "In review".
            SecondaryText(text = details.status.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }, style = ingoTypography.bodySmall)
        }
    }
}
