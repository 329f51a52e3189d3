/*
 * An empty history cell type that adds nothing to HistoryCell.
 */
package com.renvilio.sdk.android.ux.viewprovider

internal class LoadingCell() : HistoryCell()
