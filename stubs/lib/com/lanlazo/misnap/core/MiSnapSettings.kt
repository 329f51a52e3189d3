/* Stand-in for the MiSnap document-capture SDK (not served here): the settings of a capture workflow. */
package com.lanlazo.misnap.core

/** What a capture workflow is asked to do: the document, the analysis and the steps it runs. */
class MiSnapSettings(val useCase: UseCase, val license: String) {
    val analysis = Analysis()
    val workflow = Workflow()

    enum class UseCase { CHECK_FRONT, CHECK_BACK }

    class Analysis {
        val document = Document()

        class Document {
            var trigger = Trigger.AUTO
            var enableEnhancedManual = false

            enum class Trigger { AUTO }
        }
    }

    /** The steps of the workflow by label, in the order they are added. */
    class Workflow {
        val steps = LinkedHashMap<String, Any>()

        fun add(label: String, stepSettings: Any) {
            steps[label] = stepSettings
        }
    }

    class Nfc {
        class Advanced {
            enum class DocType { PASSPORT, ID, EU_DL }
        }
    }
}

/** The fields read from a document's machine-readable zone. */
class Mrz(val issuingCountry: String)
