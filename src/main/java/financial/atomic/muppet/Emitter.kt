package financial.atomic.muppet

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Handlers run in line, one by one in the emitting coroutine, in the order they were added. The
 * [Job] that [on] and [once] return is the handler's token: [off] (or cancelling it) removes it.
 */
open class Emitter<T> : financial.atomic.muppet.inter.Emitter<T> {
    class Event<T>(val type: String, val data: T? = null)

    private class Handler<T>(val job: Job, val once: Boolean, val handler: suspend (Event<T>) -> Unit)

    private val handlers = ConcurrentHashMap<String, MutableList<Handler<T>>>()

    private val flow = MutableSharedFlow<Event<T>>(extraBufferCapacity = 64)

    override val events: Flow<Event<T>> = flow

    private fun add(type: String, once: Boolean, handler: suspend (Event<T>) -> Unit): Job {
        val list = handlers.getOrPut(type) { CopyOnWriteArrayList() }
        val entry = Handler(Job(), once, handler)
        list.add(entry)
        entry.job.invokeOnCompletion { list.remove(entry) }
        return entry.job
    }

    override fun on(type: String, handler: suspend (Event<T>) -> Unit): Job = add(type, false, handler)

    override fun <E : Enum<E>> on(type: Enum<E>, handler: suspend (Event<T>) -> Unit): Job =
        add(type.name, false, handler)

    override fun once(type: String, handler: suspend (Event<T>) -> Unit): Job = add(type, true, handler)

    override fun <E : Enum<E>> once(type: Enum<E>, handler: suspend (Event<T>) -> Unit): Job =
        add(type.name, true, handler)

    override suspend fun emit(type: String, data: T?): Event<T> = emit(Event(type, data))

    override suspend fun <E : Enum<E>> emit(type: Enum<E>, data: T?): Event<T> = emit(Event(type.name, data))

    override suspend fun emit(event: Event<T>): Event<T> {
        val list = handlers[event.type]
        list?.forEach { entry ->
            if (entry.once) {
                // A once handler runs only for the emit that removes it.
                if (!list.remove(entry)) return@forEach
                entry.job.cancel()
            }
            entry.handler(event)
        }
        flow.tryEmit(event)
        return event
    }

    override fun off(job: Job) {
        job.cancel()
    }
}
