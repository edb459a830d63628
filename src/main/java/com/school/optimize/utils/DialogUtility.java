/*
 * Builds and shows modal alert dialogs from any Context. The simple message overloads use the
 * framework AlertDialog, the yes/no variant uses the AppCompat one, and the titled overload hands
 * off to Utils. The icon theme and the "don't ask again" flag are both read from SessionManager,
 * so those keys must be written through that singleton for these dialogs to see them.
 */
package com.school.optimize.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.school.optimize.R;

public class DialogUtility {

    public static void showAlertDialogMessage(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(message).create();
        alertDialog.show();
    }

    /**
     * The int overload takes a string resource id, which the builder resolves itself.
     */
    public static void showAlertDialogMessage(Context context, int strMessage) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(strMessage).create();
        alertDialog.show();
    }

    public static void showAlertDialogMessage(Context context, String title, String message) {
        // Delegates entirely to Utils, so this dialog's look and buttons are defined there.
        Utils.showSingleButtonAlertDialog(context, title, message);
    }

    public static void showYesNoDialog(Context context, String title, String
            text, DialogInterface.OnClickListener yesOnClickListener,
                                        DialogInterface.OnClickListener noOnClickListener) {
        // Not cancelable, so back or an outside tap cannot dismiss it; the user has to press one
        // of the two buttons.
        new androidx.appcompat.app.AlertDialog.Builder(context).setTitle(title).setMessage(text).setCancelable(false).setPositiveButton(android.R.string.yes,
                yesOnClickListener).setNegativeButton(android.R.string.no, noOnClickListener).show();
    }

    public static void showYesDialog(Context context, String title, String
            text, DialogInterface.OnClickListener yesOnClickListener) {
        // An unset themeType reads as 0 and so gets the blue logo; only 2 picks green, and 1 or
        // any other value falls through to the default logo.
        int themeType = SessionManager.getInstance(context).getInt("themeType");
        int appIconRed = 0;
        // pick the dialog icon matching the current theme
        switch (themeType) {
            case 0:
                appIconRed = R.drawable.theme_logo_blue;
                break;
            case 2:
                appIconRed = R.drawable.theme_logo_green;
                break;
            default:
                appIconRed = R.drawable.theme_logo;
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setIcon(appIconRed);
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.yes, yesOnClickListener);
        AlertDialog dialog = builder.create();
        // The window type has to be set before show() for it to apply; a dialog without a window
        // is shown without it.
        if (dialog.getWindow() != null)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    public static void showAlertDialogMessage(Context context, String title, String message, String checkboxText, final String prefKey) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
        TextView checkBoxMessage = dialogView.findViewById(R.id.checkbox_textview);
        checkBoxMessage.setText(checkboxText);

        final CheckBox dontAskAgain = dialogView.findViewById(R.id.checkbox);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // The flag is stored only when Ok is pressed with the box ticked; backing out, or ticking
        // without Ok, leaves it unset, so the dialog appears again next time.
        alertDialogBuilder.setPositiveButton("Ok", (dialog, which) -> {
            if (dontAskAgain.isChecked()) {
                SessionManager.getInstance(context).setBoolean(prefKey, true);
            }
        });

        // Once the key is true the method returns without showing anything;
        // SessionManager.clearData removes the key, so the dialog comes back after it.
        if (!SessionManager.getInstance(context).getBoolean(prefKey))
            alertDialogBuilder.show();
    }
}
