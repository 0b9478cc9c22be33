package com.qualedex.photo.on.photo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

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
        val window = main.window.decorView
        val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val tabs = main.binding.tabLayout.tabLayout
        println("Screenshot: target/start.png (${shot.width}x${shot.height})")
        println("Tabs:")
        val names = listOf("Home", "History", "Settings")
        for (i in 0 until tabs.tabCount) {
            val tab: TabLayout.Tab = tabs.getTabAt(i)!!
            println("  ${names[i]}: icon ${if (tab.icon != null) "shown" else "missing"}${if (tab.isSelected) ", selected" else ""}")
        }
        println("Shown page: ${main.supportFragmentManager.fragments.firstOrNull { it.isVisible && it.userVisibleHint }?.javaClass?.simpleName}")
        println("Texts on screen:")
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(window)
    }
}
