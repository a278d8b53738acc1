/*
 * Dialog button handler that only cancels the dialog it belongs to. The guide dialog's positive
 * button uses it.
 */
package studio.telvotor.kamusinggrisoffline

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
