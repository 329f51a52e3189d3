package financial.atomic.muppet.body

/**
 * Configuration for the [ForceHttpsPlugin].
 *
 * Holds the [hosts] set that is exempt from the HTTPS-upgrade rewrite.
 */
internal class ForceHttpsConfig {

    /**
     * Empty by default, so every HTTP request is upgraded until hosts are listed. Matching is
     * exact and case-sensitive.
     */
    var hosts: Set<String> = emptySet()

}
