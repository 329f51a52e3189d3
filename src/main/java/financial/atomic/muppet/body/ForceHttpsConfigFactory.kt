package financial.atomic.muppet.body

/**
 * Factory function for creating a [ForceHttpsConfig] instance.
 *
 * Provides a means to instantiate configuration objects for HTTPS forcing logic,
 * ensuring that the hosts set is initialized as an empty set and can be modified
 * later when needed.
 */
internal object ForceHttpsConfigFactory: () -> ForceHttpsConfig {

    /**
     * Each call returns a new config, so separate installs never share a host set.
     */
    override fun invoke(): ForceHttpsConfig = ForceHttpsConfig()

}
