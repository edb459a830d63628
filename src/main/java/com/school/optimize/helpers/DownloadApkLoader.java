/*
 * Builds a loading dialog from the item_download_apk_loader layout and shows or hides it, in the
 * same way as DialogLoader. The constructor inflates the layout and creates a non-cancellable,
 * untitled AlertDialog with a transparent background. Before showing, showDialog picks one of
 * three spinners from the stored themeType. The show is posted to the UI thread, and only for a
 * live Activity context. Construction errors are printed, and the fields stay null.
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

public class DownloadApkLoader {
    private Context context;
    /**
     * Any of these is null when the layout lacks its id, so showDialog checks each one before
     * changing its visibility.
     */
    private MKLoader loader,greenLoader,blueLoader;
    private LayoutInflater layoutInflater;
    private AlertDialog alertDialog;
    public DownloadApkLoader(Context context) {
        // Throws before anything is stored when the context is null.
        Intrinsics.checkNotNullParameter(context,"context");
        this.context=context;
        // An inflation or build failure is printed rather than thrown, so the instance can exist
        // without a dialog.
        try{
            layoutInflater = LayoutInflater.from(context);
            initDialog();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The dialog keeps the context it was created with; a new context affects only the theme
     * lookup and the Activity check in later showDialog calls.
     */
    public void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context,"<set-?>");
        this.context = context;
    }

    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Passing a null root drops the layout_ attributes of the layout's root element.
        final View dialogView = layoutInflater.inflate(R.layout.item_download_apk_loader, null);
        loader = dialogView.findViewById(R.id.main_loader);
        blueLoader = dialogView.findViewById(R.id.blue_loader);
        greenLoader = dialogView.findViewById(R.id.green_loader);
        builder.setView(dialogView);
        // Neither the back key nor an outside touch dismisses it, so callers must call hideDialog.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own content visible, without
        // the default dialog panel.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void hideDialog() {
        // Dismissing only when the dialog exists and is showing lets this be called at any time,
        // even more than once.
        if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showDialog() {
        // Read again on each show, so a theme change is picked up without rebuilding; for example,
        // themeType 0 shows only blueLoader.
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
            // A context that is not an Activity, or one that is finishing or destroyed, gets no
            // dialog; posting with runOnUiThread allows calls from worker threads.
            if (context instanceof Activity
                    && !((Activity) context).isDestroyed()
                    && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(() -> alertDialog.show());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
