/*
 * Compares loopers, so a thread without a looper counts as not main.
 */
package app.helpers

import android.os.Looper

object AppConstants {
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
