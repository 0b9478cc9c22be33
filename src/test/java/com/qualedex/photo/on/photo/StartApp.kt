/*
 * Advances the simulated clock past the loading overlay, then reads the started app two ways: as
 * pixels, by drawing the decor view into a bitmap, and as state, from the tab layout, the fragment
 * manager, the shown dialogs and a walk of the visible view tree.
 */
package com.qualedex.photo.on.photo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start (see README): runs MainActivity, saves a screenshot of its window to
 * target/start.png and prints what the screen shows. Not one of the tests: run it with
 * `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val main = startApp().get()
        // The loading overlay stays up for at most 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val window = main.window.decorView
        // Sized to the laid-out decor view; a zero width or height would make createBitmap throw.
        val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        // Real pixels come only from the NATIVE graphics mode set on the class.
        window.draw(Canvas(shot))
        // The path is relative to the working directory, which is the module root under Maven.
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val tabs = main.binding.tabLayout.tabLayout
        println("Screenshot: target/start.png (${shot.width}x${shot.height})")
        println("Tabs:")
        // Labels are matched to tabs by position, so they hold only while the tabs are exactly
        // these three in this order.
        val names = listOf("Home", "History", "Settings")
        for (i in 0 until tabs.tabCount) {
            val tab: TabLayout.Tab = tabs.getTabAt(i)!!
            println("  ${names[i]}: icon ${if (tab.icon != null) "shown" else "missing"}${if (tab.isSelected) ", selected" else ""}")
        }
        // isVisible alone can also match pages the pager keeps beside the current one, and the
        // user-visible hint narrows the match; with no match it prints null.
        println("Shown page: ${main.supportFragmentManager.fragments.firstOrNull { it.isVisible && it.userVisibleHint }?.javaClass?.simpleName}")
        // Robolectric lists every dialog shown so far, dismissed ones too, hence the filter.
        for (dialog in org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            println("Dialog open: ${dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text}")
        }
        println("Texts on screen:")
        fun walk(view: View) {
            // Only what lies in the window: the pager keeps its other pages beside it.
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
            if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(window)
    }
}
