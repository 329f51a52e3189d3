package financial.atomic.muppet.body

/**
 * Lower-case names of the headers that hold one value, so only the last one received is kept.
 */
object SingleValueHeaderNames {
    private val names = setOf(
        "age", "authorization", "content-length", "content-type", "etag", "expires", "from", "host",
        "if-modified-since", "if-unmodified-since", "last-modified", "location", "max-forwards",
        "proxy-authorization", "referer", "retry-after", "server", "user-agent"
    )

    fun names(): Set<String> = names
}
