/*
 * Passes a chosen path to the picker's callback and then closes its dialog.
 */
package app.storage2

class DismissOnSelect(private val owner: FilePickerDialog) : (String) -> Unit {

    override fun invoke(path: String) {
        owner.onPathSelected(path)
        owner.alertDialog.dismiss()
    }
}
