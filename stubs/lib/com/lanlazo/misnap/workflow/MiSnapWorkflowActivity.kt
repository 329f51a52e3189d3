/* Stand-in for the MiSnap document-capture SDK (not served here): the workflow activity, its steps, results and errors. */
package com.lanlazo.misnap.workflow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.lanlazo.misnap.core.MiSnapSettings

/**
 * Runs a capture workflow. Its licence check reaches no licence server here, so it refuses every
 * key: the workflow ends there with a License error in [Result], and no capture is made.
 */
class MiSnapWorkflowActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Result.addResult(
            MiSnapWorkflowStep.Result.Error(MiSnapWorkflowStep.ErrorResult(MiSnapWorkflowError.License))
        )
        setResult(RESULT_CANCELED)
        finish()
    }

    /** The results of the workflows run so far, kept until the caller clears them. */
    object Result {
        private val results = mutableListOf<MiSnapWorkflowStep.Result>()

        @Synchronized
        fun getResults(): List<MiSnapWorkflowStep.Result> = results.toList()

        @Synchronized
        fun addResult(result: MiSnapWorkflowStep.Result) {
            results += result
        }

        @Synchronized
        fun clearResults() = results.clear()
    }

    companion object {
        const val EXTRA_USE_CASE = "misnap_use_case"

        fun buildIntent(context: Context, step: MiSnapWorkflowStep): Intent =
            Intent(context, MiSnapWorkflowActivity::class.java)
                .putExtra(EXTRA_USE_CASE, step.settings.useCase.name)
    }
}

class MiSnapWorkflowStep(val settings: MiSnapSettings) {
    sealed class Result {
        data class Success(val result: MiSnapFinalResult) : Result()
        data class Error(val errorResult: ErrorResult) : Result()
    }

    data class ErrorResult(val error: MiSnapWorkflowError)
}

sealed class MiSnapFinalResult {
    /** A captured document, as a JPEG image. */
    class DocumentSession(val jpegImage: ByteArray?) : MiSnapFinalResult()
}

sealed class MiSnapWorkflowError {
    data object Camera : MiSnapWorkflowError()
    data object License : MiSnapWorkflowError()
    data object Analysis : MiSnapWorkflowError()
    data object Permission : MiSnapWorkflowError()
    data object Cancelled : MiSnapWorkflowError()
}
