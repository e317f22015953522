/*
 * Runs a handler for an element that could not be delivered. onUndelivered wraps handleUndelivered
 * in a callback that ignores its Throwable argument. handleUndelivered sends any exception from
 * the handler to handleCoroutineException with the context.
 */
package undelivered

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

object UndeliveredHandlers {

    fun onUndelivered(handler: (Any?) -> Unit, value: Any?, context: CoroutineContext): (Throwable) -> Unit =
        { handleUndelivered(handler, value, context) }

    @OptIn(InternalCoroutinesApi::class)
    fun handleUndelivered(handler: (Any?) -> Unit, value: Any?, context: CoroutineContext) {
        invokeHandlerSafely(handler, value)?.let {
            handleCoroutineException(context, it)
        }
    }

    fun invokeHandlerSafely(
        handler: (Any?) -> Unit,
        value: Any?,
        cause: UndeliveredException? = null
    ): UndeliveredException? {
        try {
            handler.invoke(value)
        } catch (e: Throwable) {
            when {
                // A handler failure becomes a new UndeliveredException when there is no cause, or
                // when it is the cause's own inner exception. Otherwise it is added to the cause
                // as suppressed, and the cause is returned.
                cause == null || cause.cause === e -> return UndeliveredException(
                    "Exception in undelivered element handler for $value",
                    e
                )
                else -> cause.addSuppressed(e)
            }
        }
        return cause
    }
}
