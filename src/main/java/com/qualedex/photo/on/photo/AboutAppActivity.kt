/*
 * Fills the about text from a format resource using the app name and the installed version name,
 * which is read from the package manager each time the activity is created.
 */
package com.qualedex.photo.on.photo

import android.os.Bundle
import android.widget.TextView
import base.AppActivity

/** Shows the app's name and version. */
class AboutAppActivity : AppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tv_about).text = getString(R.string.about_text, getString(R.string.app_name), version)
    }
}
