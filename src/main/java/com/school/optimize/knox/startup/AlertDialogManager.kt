/*
 * Shows a dialog built from the custom_dialog layout, with the title in the textViewicon view, the
 * message in the description view, and a single OK button.
 */
package com.school.optimize.knox.startup

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.school.optimize.R

class AlertDialogManager {
    fun showAlertDialog(context: Context?, title: String?, message: String?, status: Boolean?) {
        val inflater = LayoutInflater.from(context)
        val customDialogView = inflater.inflate(R.layout.custom_dialog, null)
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setView(customDialogView)
        val textViewicon = customDialogView.findViewById<TextView>(R.id.textViewicon)
        textViewicon.text = title

        var tv = customDialogView.findViewById<TextView>(R.id.description)
        tv.text = message

        // A null listener means the OK button only closes the dialog.
        dialogBuilder.setPositiveButton(R.string.dialog_button_ok, null)
        // The dialog is built and shown at once, and the call returns without waiting for the
        // user.
        dialogBuilder.create().show()
    }
}
