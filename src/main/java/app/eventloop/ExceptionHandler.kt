/*
 * Declares a handler, callable with a nullable Throwable, that subclasses implement.
 */
package app.eventloop

abstract class ExceptionHandler : HandlerNode, (Throwable?) -> Unit {
    abstract fun handle(cause: Throwable?)
}
