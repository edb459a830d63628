/*
 * Builds a borderless AlertDialog from owner_app_steps_popup_dialog once, in the constructor, and
 * shows or hides it on request. Tapping the title copies the owner_command string resource to the
 * clipboard and shows a toast; tapping the cross calls hideDialog. showDialog displays the dialog
 * only when the context is an Activity that is neither destroyed nor finishing, and it posts the
 * show to that Activity's UI thread. Exceptions raised while building the dialog are printed and
 * swallowed, which leaves alertDialog null.
 */
package com.school.optimize.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.school.optimize.R
import com.school.optimize.utils.Utils

open class OwnerAppStepsDialog(context1: Context) {
    private var layoutInflater: LayoutInflater? = null
    var context: Context
    private var alertDialog: AlertDialog? = null

    init {
        context = context1
        try {
            layoutInflater = LayoutInflater.from(context)
            // initDialog depends on layoutInflater, so it must run after the inflater is assigned.
            initDialog()
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    private fun initDialog() {
        val builder = AlertDialog.Builder(context)
        val layoutView = layoutInflater!!.inflate(R.layout.owner_app_steps_popup_dialog, null)
        builder.setView(layoutView)
        builder.setCancelable(true)
        val tvTitle = layoutView.findViewById<TextView>(R.id.tv_title)
        tvTitle.setOnClickListener { v: View? ->
            val clipboard = context.getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            val clip = ClipData.newPlainText("adb_shell_command", context.resources.getString(R.string.owner_command))
            clipboard.setPrimaryClip(clip)
            Utils.showToast(context, "ADB shell command copied to clipboard.")
        }
        val ivCross = layoutView.findViewById<ImageView>(R.id.iv_cross)
        ivCross.setOnClickListener { v: View? -> hideDialog() }
        alertDialog = builder.create()
        // Window features have to be requested before the dialog is first shown.
        alertDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val w = alertDialog!!.window
        // The transparent window background lets the inflated layout draw its own shape with no
        // default frame.
        w!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun hideDialog() {
        if (alertDialog != null) {
            // Dismisses only a dialog that is showing. An exception from dismiss, for example when
            // the window is already detached, is printed rather than thrown.
            if (alertDialog!!.isShowing) {
                try {
                    alertDialog!!.dismiss()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    fun showDialog() {
        try {
            if (context is Activity) {
                // Showing a dialog on a destroyed or finishing Activity throws a
                // BadTokenException, so the show is skipped in those states.
                if (!(context as Activity).isDestroyed && !(context as Activity).isFinishing) {
                    (context as Activity).runOnUiThread { alertDialog!!.show() }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
