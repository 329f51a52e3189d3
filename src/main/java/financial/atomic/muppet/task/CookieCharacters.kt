package financial.atomic.muppet.task

private val specialChars = setOf(';', ',', '"')

/**
 * Whether [c] is whitespace, a control character below 0x20, or one of `;`, `,` and `"`.
 */
fun isExcludedChar(c: Char): Boolean = isExcluded(c)

/**
 * c.code < 0x20 catches control characters that isWhitespace misses, such as NUL.
 */
private fun isExcluded(c: Char): Boolean = c.isWhitespace() || c.code < 0x20 || specialChars.contains(c)
