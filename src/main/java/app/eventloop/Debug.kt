/*
 * The suppression lets this file read the internal DEBUG flag of kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.eventloop

/**
 * Whether kotlinx.coroutines runs in debug mode (the kotlinx.coroutines.debug property).
 */
object Debug {
    val enabled: Boolean
        get() = kotlinx.coroutines.DEBUG
}
