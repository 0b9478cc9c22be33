/*
 * Lets callers check whether a source has finished loading without knowing its type.
 */
package app.data

/** A source of media items; status 2 or 3 means its items are loaded. */
interface DataSource {
    fun status(): Int
}
