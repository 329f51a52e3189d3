package com.renvilio.sdk.android.common.core.platform

/**
 * Base of the SDK's Compose screens: each one returns a ComposeView from onCreateView, so no
 * layout is inflated.
 */
abstract class ComposeFragment : BaseFragment() {
    @Deprecated("Use Compose UX!")
    override fun layoutId(): Int = 0
}
