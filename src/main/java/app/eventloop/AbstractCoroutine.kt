@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER",
    "INAPPLICABLE_JVM_NAME")

package app.eventloop

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.toState

/**
 * A coroutine that is a [Job] and the [Continuation] of its own body.
 *
 * @param parentContext the parent context; the coroutine's context is this context plus the coroutine itself.
 * @param initParentJob when `true`, the job found in [parentContext] is attached as the parent right away.
 * @param active whether the job is created in the active state.
 */
abstract class AbstractCoroutine<in T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
): JobSupport(active), Continuation<T>, CoroutineScope {

    init {
        if (initParentJob) initParentJob(parentContext[Job])
    }

    /**
     * The context of this coroutine that includes this coroutine as a [Job].
     */
    @Suppress("LeakingThis")
    final override val context: CoroutineContext = parentContext + this

    override val coroutineContext: CoroutineContext
        get() = context

    /**
     * Hands an exception that was not handled in any other way to the exception handling of [context].
     */
    @JvmName("handleOnCompletionException\$kotlinx_coroutines_core")
    final override fun handleOnCompletionException(exception: Throwable) {
        // Uses the CoroutineExceptionHandler in context if present, otherwise the global handling.
        handleCoroutineException(context, exception)
    }

    final override fun onCompletionInternal(state: Any?) {
        if (state is CompletedExceptionally) {
            // the cause and the handled flag are read but not acted on here
            state.cause
            state.handled
        }
    }

    @JvmName("nameString\$kotlinx_coroutines_core")
    override fun nameString(): String {
        val debug = Debug.enabled
        return super.nameString()
    }

    override val isActive: Boolean
        get() = super.isActive

    final override fun resumeWith(result: Result<T>) {
        // COMPLETING_WAITING_CHILDREN means children are still running, so completion finishes later and
        // afterResume is skipped here.
        val aftState = makeCompletingOnce(result.toState(onCancellation = null))
        if (aftState === COMPLETING_WAITING_CHILDREN) return
        afterResume(aftState)
    }

    /**
     * By default this passes the final state to afterCompletion. Subclasses can override how the
     * caller is resumed.
     */
    open fun afterResume(aftState: Any?) {
        afterCompletion(aftState)
    }

    /**
     * Used as the message of the CancellationException, built from the runtime class name.
     */
    override fun cancellationExceptionMessage(): String = "${javaClass.simpleName} was cancelled"
}
