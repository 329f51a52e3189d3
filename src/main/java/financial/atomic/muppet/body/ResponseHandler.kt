package financial.atomic.muppet.body

import io.ktor.client.statement.HttpResponse
import io.ktor.util.pipeline.PipelineContext

/**
 * Response-stage intercept handler for the `CookiesFeature`.
 *
 * Delegates to [CookiesFeature.handleResponse] on the received response.
 */
internal class ResponseHandler (
    private val handler: CookiesFeature
) {

    /**
     * The pipeline context is ignored; only the response argument reaches the handler.
     */
    suspend operator fun invoke(context: PipelineContext<HttpResponse, Unit>, response: HttpResponse) =
        handler.handleResponse(response)

}
