/*
 * Declares a callable with no parameters that returns a value of type R.
 */
package app.functional

interface Function0<out R> : Function<R> {
    operator fun invoke(): R
}
