package financial.atomic.transact

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * [Emitter] emits [Event]s.
 *
 * @param T the type of the [Event.data].
 */
internal open class Emitter<T> {
    /**
     * [Event] is the type of the event that is transmitted by the [Emitter].
     *
     * @property type [Enum<E>.name].
     * @property data Optionally interested in provided [data].
     */
    class Event<T>(val type: String, val data: T? = null)

    /**
     * Stores handlers mapped by their type.
     */
    @PublishedApi
    internal val handlers = ConcurrentHashMap<String, MutableSet<Subscription>>()

    /**
     * Register a [handler] of type [type].
     */
    fun on(
        type: String,
        handler: suspend (Event<T>) -> Unit
    ): suspend (Event<T>) -> Unit {
        /**
         * Returns the handler itself, which is what off is given to remove this registration.
         */
        return addHandler(
            type = type,
            subscription = Subscription(handler = handler)
        )
    }

    /**
     * Register a [handler] of type [type].
     */
    fun on(
        type: String,
        removable: Boolean,
        handler: suspend (Event<T>) -> Unit
    ): suspend (Event<T>) -> Unit {
        // removable decides whether off without a handler drops this subscription.
        return addHandler(
            type = type,
            subscription = Subscription(handler = handler, removable = removable)
        )
    }

    /**
     * Register a [handler] of type [type].
     */
    fun <E: Enum<E>> on(
        type: Enum<E>,
        handler: suspend (Event<T>) -> Unit
    ): suspend (Event<T>) -> Unit {
        return addHandler(
            type = type.name,
            subscription = Subscription(handler = handler)
        )
    }

    /**
     * Register a [handler] of type [type].
     */
    fun <E: Enum<E>> on(
        type: Enum<E>,
        removable: Boolean,
        handler: suspend (Event<T>) -> Unit
    ): suspend (Event<T>) -> Unit {
        return addHandler(
            type = type.name,
            subscription = Subscription(handler = handler, removable = removable)
        )
    }

    /**
     * Register a [handler] of type [type] that will only be invoked
     * for a single [Event].
     */
    fun once(
        type: String,
        handler: suspend (Event<T>) -> Unit
    ): suspend (Event<T>) -> Unit {
        // The subscription is removed the first time an event of this type is emitted.
        return addHandler(
            type = type,
            subscription = Subscription(handler = handler, once = true)
        )
    }

    /**
     * Register a [handler] of type [type] that will only be invoked
     * for a single [Event].
     */
    fun <E: Enum<E>> once(
        type: Enum<E>,
        handler: suspend (Event<T>) -> Unit
    ) = once(type.name, handler)

    /**
     * Unregister a [handler] of type [type].
     */
    fun off(
        type: String,
        handler: (suspend (Event<T>) -> Unit)? = null,
    ) {
        // With a handler given, removal ignores the removable flag.
        if (handler != null) {
            handlers[type]?.remove(Subscription(handler = handler))
        } else {
            // Without a handler, only removable subscriptions of the type are dropped. An unknown
            // type does nothing.
            val iterator = handlers[type]?.iterator()
            while (iterator != null && iterator.hasNext()) {
                if (iterator.next().removable) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Unregister a [handler] of type [type].
     */
    fun <E: Enum<E>> off(
        type: Enum<E>,
        handler: (suspend (Event<T>) -> Unit)? = null,
    ) = off(type.name, handler)

    /**
     * Emit an [event] of type [type], with the provided [data].
     * Returns the [Emitter.Event] provided as a convenience.
     */
    suspend fun emit(type: String, data: T? = null) = emit(Event(type, data))

    /**
     * Emit an [event] of type [type], with the provided [data].
     * Returns the [Emitter.Event] provided as a convenience.
     */
    suspend fun <E: Enum<E>> emit(type: Enum<E>, data: T? = null) = emit(Event(type.name, data))

    /**
     * Emit an [event].
     * Returns the [Emitter.Event] provided as a convenience.
     */
    suspend fun emit(event: Event<T>): Event<T> {
        // Handlers run one by one in the caller's coroutine. A throwing handler stops the rest,
        // and the exception reaches the caller. With no handlers, the event is returned unchanged.
        val iterator = handlers[event.type]?.iterator()
        // The iterator is weakly consistent, so handlers added during emit may or may not run.
        while (iterator != null && iterator.hasNext()) {
            val sub = iterator.next()
            // A once subscription is removed before its handler runs, so a nested emit of the same
            // type cannot call it again. Only the emit whose removal succeeds runs it, so two emits
            // at once cannot both call it.
            if (sub.once && handlers[event.type]?.remove(sub) != true) {
                continue
            }

            sub.handler(event)
        }
        return event
    }

    /**
     * A registered [handler]. Two subscriptions are equal when their handlers are, whatever their
     * flags, so off can remove one by its handler.
     */
    @PublishedApi
    internal inner class Subscription(
        val handler: suspend (Event<T>) -> Unit,
        val removable: Boolean = true,
        val once: Boolean = false,
    ) {
        override fun equals(other: Any?) = other is Emitter<*>.Subscription && other.handler == handler

        override fun hashCode() = handler.hashCode()
    }

    /**
     * Add a [subscription] with type [type].
     */
    @PublishedApi
    internal fun addHandler(
        type: String,
        subscription: Subscription
    ): suspend (Event<T>) -> Unit {
        // On a ConcurrentMap the lambda may run more than once under contention, but only one set
        // is kept.
        val store = handlers.getOrPut(type) {
            // Concurrent sets let emit iterate while other callers add or remove.
            Collections.newSetFromMap(ConcurrentHashMap<Subscription, Boolean>())
        }

        // A subscription equal to one already stored is not added twice.
        store.add(subscription)
        return subscription.handler
    }
}
