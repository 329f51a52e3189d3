/*
 * Inflates the workflow's voice-capture, progress-indicator and phrase-item layouts through
 * MiSnapBindingsExample and checks that each generated binding holds the views of its layout. The
 * resource entry name of each bound view's id is compared with its property name, which shows that
 * every property points at the view with the matching id. A layout with a view removed by hand
 * checks bind's failure message. Resource ids from other modules' R classes are resolved against
 * this context's resources.
 */
package com.lanlazo.misnap.workflow.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.core.app.ApplicationProvider
import com.lanlazo.misnap.example.MiSnapBindingsExample
import com.lanlazo.misnap.workflow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MiSnapBindingsTest {
    /**
     * A MaterialComponents theme is wrapped around the application context because Material
     * widgets need one when they are inflated.
     */
    private val context = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext(),
        com.google.android.material.R.style.Theme_MaterialComponents_Light
    )
    private val inflater = LayoutInflater.from(context)
    private val parent = FrameLayout(context)

    @Test
    fun captureBindingBindsEveryViewOfTheVoiceCaptureLayout() {
        val binding = MiSnapBindingsExample.voiceCapture(inflater, parent, "blue sky")

        // The binding's layout property is the same object as its root.
        assertSame(binding.root, binding.layout)
        assertEquals("blue sky", binding.phraseForPronouncingTextView.text.toString())
        // These are listed in the same order as the expected entry names below, so a property
        // bound to the wrong id shows up as a mismatch at its position.
        val bound = listOf(
            binding.captureGroup, binding.centerContentLowerBound, binding.centerContentUpperBound,
            binding.failoverGroup, binding.failoverLayout, binding.failoverTextView,
            binding.guidelineBottomContent, binding.guidelineEndContent, binding.guidelineStartContent,
            binding.guidelineTopContent, binding.helpButton, binding.messageAboutPhraseTextView,
            binding.needHelpButton, binding.phraseForPronouncingTextView, binding.progressTrackerView,
            binding.progressTrackerViewLowerBound, binding.progressTrackerViewUpperBound, binding.skipButton,
            binding.textUpperBound, binding.tryAgainButton, binding.visualizer
        )
        assertEquals(
            listOf(
                "captureGroup", "centerContentLowerBound", "centerContentUpperBound", "failoverGroup",
                "failoverLayout", "failoverTextView", "guidelineBottomContent", "guidelineEndContent",
                "guidelineStartContent", "guidelineTopContent", "helpButton", "messageAboutPhraseTextView",
                "needHelpButton", "phraseForPronouncingTextView", "progressTrackerView",
                "progressTrackerViewLowerBound", "progressTrackerViewUpperBound", "skipButton",
                "textUpperBound", "tryAgainButton", "visualizer"
            ),
            bound.map { context.resources.getResourceEntryName(it.id) }
        )
        // The failover group is made visible by hand, then the try-again click, wired up by
        // voiceCapture, must hide it again.
        binding.failoverGroup.visibility = View.VISIBLE
        binding.tryAgainButton.performClick()
        assertEquals(View.GONE, binding.failoverGroup.visibility)
    }

    @Test
    fun progressIndicatorAndPhraseItemBindTheirViews() {
        val progress = MiSnapBindingsExample.progress(inflater, parent, "Reading")
        assertEquals(R.id.progressIndicator, progress.progressIndicator.id)
        assertEquals("Reading", progress.progressIndicatorLabel.text.toString())

        val list = LinearLayout(context)
        // phraseList adds one item per phrase to list, so two phrases give two children.
        MiSnapBindingsExample.phraseList(inflater, list, "one", "two")
        assertEquals(2, list.childCount)
        // Binding an already inflated child, instead of inflating a new one, gives a binding whose
        // root is that child.
        val second = VoicePhraseListItemBinding.bind(list.getChildAt(1))
        assertEquals("two", second.textView.text.toString())
        assertSame(list.getChildAt(1), second.root)
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        // The layout is inflated without attaching it, then its label is removed, so one required
        // view is missing.
        val root = inflater.inflate(R.layout.misnap_progress_indicator, parent, false) as ConstraintLayout
        root.removeView(root.findViewById(R.id.progressIndicatorLabel))

        val error = assertThrows(NullPointerException::class.java) { ProgressIndicatorBinding.bind(root) }
        // The message gives the missing id in the package:type/entry form of a resource name.
        assertEquals("Missing required view with ID: com.garvivo:id/progressIndicatorLabel", error.message)
    }

    @Test
    fun ixsafenResourcesStandAtTheirRIds() {
        val res = context.resources
        // The entry names of ids from other modules' R classes must resolve in this context, and
        // the boolean must read true.
        assertEquals("ixsafenPrimaryButtonColor", res.getResourceEntryName(com.ixsafen.reactnative.sdk.R.color.ixsafenPrimaryButtonColor))
        assertEquals("IxsafenDarkTheme", res.getResourceEntryName(com.ixsafen.android.sdk.capture.api.R.style.IxsafenDarkTheme))
        assertEquals(true, res.getBoolean(com.ixsafen.android.sdk.capture.api.R.bool.enable_system_job_service_default))
    }
}
