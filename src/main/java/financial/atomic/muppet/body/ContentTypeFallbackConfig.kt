package financial.atomic.muppet.body

/**
 * Configuration for the [ContentTypeFallbackPlugin]; it has no settings.
 */
internal class ContentTypeFallbackConfig

internal object ContentTypeFallbackConfigFactory : () -> ContentTypeFallbackConfig {
    override fun invoke(): ContentTypeFallbackConfig = ContentTypeFallbackConfig()
}
