/* Stand-in for the MiSnap document-capture SDK (not served here): the custom views of its voice-capture layout. */
package com.lanlazo.misnap.workflow.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ProgressTrackerView(context: Context, attrs: AttributeSet?) : View(context, attrs)

class VisualizerView(context: Context, attrs: AttributeSet?) : View(context, attrs)
