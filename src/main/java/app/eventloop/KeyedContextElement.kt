/*
 * Abstract coroutine dispatcher that can also be closed as a Closeable.
 */
package app.eventloop

import java.io.Closeable
import kotlinx.coroutines.CoroutineDispatcher

abstract class KeyedContextElement : CoroutineDispatcher(), Closeable {
}
