package base

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's activities, and the host that its dialogs are shown in.
 */
open class AppActivity : AppCompatActivity()
