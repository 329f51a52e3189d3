package financial.atomic.muppet.callbacks

/**
 * Splits a Cookie header ("a=b; c=d") into name and value pairs, values kept as they are.
 */
object CookieParser {
    fun parse(cookieHeader: String): List<Pair<String, String>> =
        cookieHeader.split(';').mapNotNull { part ->
            val name = part.substringBefore('=').trim()
            if (name.isEmpty()) null else name to part.substringAfter('=', "").trim()
        }
}
