/*
 * Renders a digit string with a delimiter inserted before the character at each index in
 * groupEnds, and maps cursor offsets between the raw and displayed text. The three subclasses
 * differ only in their positions.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Shows a digits-only field with a delimiter after the digits at the given positions, e.g.
 * "12252000" as "12/25/2000" for positions 2 and 4.
 */
open class DelimitedDigitsVisualTransform(private val delimiter: String, private vararg val groupEnds: Int) : VisualTransformation {
    /**
     * The raw text is not changed or checked for digits here; only its display changes.
     */
    override fun filter(text: AnnotatedString): TransformedText {
        val out = StringBuilder()
        // An index in groupEnds adds the delimiter before character i, so with positions 2 and 4
        // the text "12" gets no delimiter until a third character arrives.
        text.text.forEachIndexed { i, c ->
            if (i in groupEnds) out.append(delimiter)
            out.append(c)
        }
        val mapping = object : OffsetMapping {
            // Counts the delimiters shown before the cursor. Mid-text, ends at or before offset
            // count; at the end, only ends strictly before it count, since no delimiter trails.
            // For "12252000", offset 2 gives 3 (after "12/") and offset 8 gives 10.
            override fun originalToTransformed(offset: Int) = offset + groupEnds.count { it in 1 until offset + if (offset == text.length) 0 else 1 } * delimiter.length
            override fun transformedToOriginal(offset: Int): Int {
                var original = 0
                // Steps original forward while the next original offset still maps at or before
                // offset. In "12/25/2000", transformed 3 returns 2.
                while (original < text.length && originalToTransformed(original + 1) <= offset) original++
                return original
            }
        }
        return TransformedText(AnnotatedString(out.toString()), mapping)
    }
}

class DateOfBirthVisualTransform(dateOfBirthDelimiter: String) : DelimitedDigitsVisualTransform(dateOfBirthDelimiter, 2, 4)

class SsnVisualTransform(ssnDelimiter: String) : DelimitedDigitsVisualTransform(ssnDelimiter, 3, 5)

class PhoneVisualTransform(phoneDelimiter: String) : DelimitedDigitsVisualTransform(phoneDelimiter, 3, 6)
