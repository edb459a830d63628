/*
 * Builds a loading dialog once and then shows or hides it on request. The constructor inflates a
 * layout holding three MKLoader spinners and wraps it in an AlertDialog that cannot be cancelled,
 * has no title and has a transparent window background. Each showDialog call reads the stored
 * theme, makes exactly one spinner visible, and posts the show to the UI thread, but only when the
 * context is a live Activity. hideDialog dismisses the dialog only while it is showing. If
 * building fails, the error is printed and the fields stay null.
 */
package com.school.optimize.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;
import com.tuyenmonkey.mkloader.MKLoader;

import kotlin.jvm.internal.Intrinsics;

public class DialogLoader {
    /**
     * Taken from the inflated layout; findViewById returns null for a missing id, which is why
     * showDialog checks each one before use.
     */
    private MKLoader loader, greenLoader, blueLoader;
    private Context context;
    private LayoutInflater layoutInflater;
    private AlertDialog alertDialog;

    public DialogLoader(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        context = ctx;
        // Any failure while inflating or building is printed and swallowed, so a constructed
        // loader can still have a null alertDialog.
        try {
            layoutInflater = LayoutInflater.from(context);
            initDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With a null root, the layout_ attributes of the layout's root element are not applied.
        final View dialogView = layoutInflater.inflate(R.layout.item_custom_loader, null);
        loader = dialogView.findViewById(R.id.main_loader);
        blueLoader = dialogView.findViewById(R.id.blue_loader);
        greenLoader = dialogView.findViewById(R.id.green_loader);
        builder.setView(dialogView);
        // Back presses and outside touches cannot close the dialog, so hideDialog is the only way
        // it closes.
        builder.setCancelable(false);
        alertDialog = builder.create();
        // Called after create() but before the first show, while the window content is still
        // unset, which is when a feature request is allowed.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void hideDialog() {
        // The guard makes hideDialog a no-op when the dialog was never built or is not on screen,
        // so repeated calls are harmless.
        if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showDialog() {
        // The theme is read on every call, so a changed theme takes effect on the next show
        // without rebuilding the dialog; for example, themeType 2 leaves only greenLoader visible.
        int theme = SessionManager.getInstance(context).getInt("themeType");
        // theme 0 shows the blue loader, theme 2 the green one, any other the default loader
        switch (theme) {
            default:
                if (loader != null) {
                    loader.setVisibility(View.VISIBLE);
                }
                if (greenLoader != null) {
                    greenLoader.setVisibility(View.GONE);
                }
                if (blueLoader != null) {
                    blueLoader.setVisibility(View.GONE);
                }
                break;
            case 0:
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                if (greenLoader != null) {
                    greenLoader.setVisibility(View.GONE);
                }
                if (blueLoader != null) {
                    blueLoader.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                if (greenLoader != null) {
                    greenLoader.setVisibility(View.VISIBLE);
                }
                if (blueLoader != null) {
                    blueLoader.setVisibility(View.GONE);
                }
                break;
        }

        try {
            // For a non-Activity context, or an Activity that is finishing or destroyed, the
            // spinner visibility is still set but nothing is shown. runOnUiThread lets callers on
            // background threads use this method.
            if (context instanceof Activity
                    && !((Activity) context).isDestroyed()
                    && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(() -> alertDialog.show());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * Only later theme lookups and the Activity check use the new context; the dialog stays bound
     * to the context it was built with.
     */
    public void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.context = context;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

}
