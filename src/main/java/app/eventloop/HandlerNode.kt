/*
 * Completion hook, called once with the job's cause, which may be null.
 */
package app.eventloop

/**
 * A handler that is called with the cause once a job completes.
 */
interface HandlerNode {
    fun invoke(cause: Throwable?)
}
