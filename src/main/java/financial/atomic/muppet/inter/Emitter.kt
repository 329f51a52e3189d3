/*
 * Declares an event emitter whose registrations return coroutine Jobs. Handlers subscribe by
 * string or enum type, either for every event or once, and off takes a Job. emit returns the event
 * it sent, and events exposes events as a Flow.
 */
package financial.atomic.muppet.inter

import financial.atomic.muppet.Emitter.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

interface Emitter<T> {
    fun on(
        type: String,
        handler: suspend (Event<T>) -> Unit,
    ): Job

    fun <E : Enum<E>> on(
        type: Enum<E>,
        handler: suspend (Event<T>) -> Unit,
    ): Job

    fun once(
        type: String,
        handler: suspend (Event<T>) -> Unit,
    ): Job

    fun <E : Enum<E>> once(
        type: Enum<E>,
        handler: suspend (Event<T>) -> Unit,
    ): Job

    suspend fun emit(
        type: String,
        data: T? = null
    ): Event<T>

    suspend fun <E : Enum<E>> emit(
        type: Enum<E>,
        data: T? = null
    ): Event<T>

    suspend fun emit(event: Event<T>): Event<T>

    fun off(job: Job)

    val events: Flow<Event<T>>
}
