/* Stand-in for the MiSnap document-capture SDK (not served here): the workflow's fragments, as their callers name them. */
package com.lanlazo.misnap.workflow.fragment

import androidx.fragment.app.Fragment

class DocumentAnalysisFragment : Fragment() {
    enum class ReviewCondition { NEVER }

    /** The settings of a document-analysis step in a workflow. */
    class WorkflowSettings(val reviewCondition: ReviewCondition)

    companion object {
        fun buildWorkflowSettings(reviewCondition: ReviewCondition) = WorkflowSettings(reviewCondition)
    }
}

class NfcReaderFragment : Fragment() {
    enum class Stage { SEARCHING, READING, SUCCESS, FAILURE }
}
