package app.eventloop

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Base of the dispatchers that hand their blocks to an Android Handler.
 */
abstract class EventLoopBase : CoroutineDispatcher()
