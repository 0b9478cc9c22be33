/*
 * One app-wide slot for a single pending Boolean callback, static for Java.
 */
package dialogs

/**
 * The callback that a dialog's cancel answers with false (CancelCallbackListener).
 */
object DialogCallbacks {
    @JvmField
    var pendingCallback: ((Boolean) -> Unit)? = null
}
