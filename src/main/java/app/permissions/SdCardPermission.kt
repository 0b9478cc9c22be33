package app.permissions

/**
 * Holds the callback of the pending SD card access request; the activity answers it when the
 * document-tree pick returns.
 */
object SdCardPermission {
    var callback: ((Boolean) -> Unit)? = null
}
