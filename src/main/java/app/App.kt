/*
 * Builds one InternalComponents in onCreate and publishes it through a static field, so every
 * screen shares one Repository over the device's media store.
 */
package app

import android.app.Application
import android.content.Context
import app.data.LocalDataSource
import app.data.Repository

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must run before any screen reads internalComponents, because reading the lateinit field
        // earlier throws.
        internalComponents = InternalComponents(this)
    }

    companion object {
        /** Set in onCreate, before any screen is built. */
        lateinit var internalComponents: InternalComponents
    }
}

/** The app-wide parts that screens take from [App.internalComponents]. */
class InternalComponents(context: Context) {
    private val repository = Repository(LocalDataSource(context))

    fun getRepository() = repository
}
