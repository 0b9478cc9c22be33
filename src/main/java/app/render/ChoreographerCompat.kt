/*
 * Builds Handlers for a Looper, making them asynchronous on request. From API 28 it calls
 * Handler.createAsync by reflection. Earlier versions use the three-argument constructor found by
 * reflection, and fall back to a plain Handler if that constructor is absent. Its initializer
 * builds a HandlerController on the main looper into a local value.
 */
package app.render

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object ChoreographerCompat {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Builds the main-thread controller once; any failure is swallowed.
        val mainController: BaseController? = runCatching {
            HandlerController(createHandler(Looper.getMainLooper(), true), null, false)
        }.getOrNull()
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) {
            return Handler(looper)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val o = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, looper)

            return o as Handler
        }

        val constructor: Constructor<Handler> = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        // The null callback and true flag make this Handler's messages asynchronous.
        return constructor.newInstance(looper, null, true)
    }
}
