/*
 * Dispatches coroutines through an Android Handler. isDispatchNeeded returns false only when
 * invokeImmediately is set and the caller is already on the handler's looper, and in that case the
 * coroutine goes on in place instead of being posted.
 */
package app.render

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches blocks by posting them to [handler]; with [invokeImmediately] a block that is already
 * on the handler's looper runs at once.
 */
class HandlerController(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : BaseController() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun toString(): String = name ?: handler.toString()
}
