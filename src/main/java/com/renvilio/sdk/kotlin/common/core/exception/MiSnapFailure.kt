package com.renvilio.sdk.kotlin.common.core.exception

/**
 * A document capture that ended in an error, with the dialog's title and text.
 */
class MiSnapFailure(title: String, description: String) : Failure.FeatureFailure() {
    override val errorTitle: String = title
    override val errorString: String = description
}
