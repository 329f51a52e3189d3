/*
 * Keeps the loaded transactions in Compose state and appends each page the view model posts. The
 * view provider asks for the next page through loadMore. A tapped transaction is encoded to JSON
 * and handed to the detail screen under its key.
 */
package com.renvilio.sdk.android.ux.feature.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.TransactionHistoryViewProvider
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionDetails
import com.renvilio.sdk.kotlin.ux.json

/**
 * Check status (from the More menu): the customer's transactions, a page at a time; a transaction
 * opens its detail.
 */
class TransactionHistoryFragment : SdkComposeFragment() {

    override fun screenName(): String = "TransactionHistory"

    /**
     * A plain field, so each fragment instance starts with a new view model and an empty list.
     */
    private val viewModel = TransactionHistoryViewModelImpl()
    private val transactions = mutableStateOf(listOf<TransactionDetails>())
    private val hasMore = mutableStateOf(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // hasMore stays true only while fewer items than totalCount are held and the page was not
        // empty. For example, with totalCount 45, pages of 20, 20 and 5 leave 45 items and hasMore
        // false.
        observe(viewModel.historyPage) { page ->
            transactions.value = transactions.value + page.transactions
            hasMore.value = transactions.value.size < page.pageInfo.totalCount && page.transactions.isNotEmpty()
        }
        observe(viewModel.failure) {
            // Turned off on failure. The retry only turns it back on and requests nothing itself,
            // so the next page comes from a later loadMore.
            hasMore.value = false
            handleUnplannedExceptionWithRetry({ hasMore.value = true }, {}, MODULE, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // loadMore derives the page number from the count held: 0 items asks for page 1
                // and 40 items for page 3, as long as every earlier page was full.
                TransactionHistoryViewProvider(
                    transactions = transactions,
                    hasMore = hasMore,
                    navigationClicked = {
                        trackNavigationPressed()
                        findNavController().popBackStack()
                    },
                    loadMore = { viewModel.loadPage(transactions.value.size / TransactionHistoryViewModelImpl.PAGE_SIZE + 1) },
                    transactionClicked = {
                        findNavController().navigate(
                            R.id.action_transactionHistoryFragment_to_transactionDetailFragment,
                            bundleOf(TransactionDetailFragment.KEY_TRANSACTION_DETAILS to json.encodeToString(TransactionDetails.serializer(), it))
                        )
                    },
                    failure = failure,
                    failureAction = failureAction,
                    retryAction = retryAction
                ).View()
            }
        }

    private companion object {
        const val MODULE = "TRANSACTION_HISTORY"
    }
}
