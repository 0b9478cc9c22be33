/*
 * Base RecyclerView adapter that keeps the context, the picker callbacks and a LayoutInflater
 * built from that context for its subclasses.
 */
package app.gallery.ui

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.gallery.PickerCallbacks

abstract class PickerAdapter<T : RecyclerView.ViewHolder?>(
    val context: Context,
    val callbacks: PickerCallbacks
) : RecyclerView.Adapter<T>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
}
