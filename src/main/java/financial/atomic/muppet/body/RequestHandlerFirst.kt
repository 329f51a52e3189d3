package financial.atomic.muppet.body

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.pipeline.PipelineContext

/**
 * Request-stage handler invoked first in the `CookiesFeature` intercept chain.
 *
 * Delegates to [CookiesFeature.handleRequestFirst] on the outbound request.
 */
internal class RequestHandlerFirst (
    private val handler: CookiesFeature
) {

    /**
     * Passes the request builder held by the pipeline context, not the pipeline subject.
     */
    suspend operator fun invoke(context: PipelineContext<Any,HttpRequestBuilder>) =
        handler.handleRequestFirst(context.context)

}
