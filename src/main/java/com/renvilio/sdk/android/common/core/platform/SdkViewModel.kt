/*
 * Open subclass of BaseViewModel that adds no members.
 */
package com.renvilio.sdk.android.common.core.platform

open class SdkViewModel : BaseViewModel()
