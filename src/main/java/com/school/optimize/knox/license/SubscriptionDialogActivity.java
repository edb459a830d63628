/*
 * Shows a non-cancelable activation dialog in which the user either types a subscription code or
 * scans one with QRCodeScannerActivity, and hands the outcome back to the caller. Both paths end
 * the same way: the code is stored in SessionManager under "subscription_code", and the activity
 * finishes with result code -1 and a "register_device" extra set to true. Scans go through a
 * result launcher. On API 23 and above, missing camera and storage permissions are requested
 * first, and the permission callback opens the scanner once they are granted. The Exit button
 * sends MainActivity an "exitApp" request and finishes instead.
 */
package com.school.optimize.knox.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.school.optimize.R;
import com.school.optimize.activities.MainActivity;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionDialogActivity extends AppCompatActivity {
    public Context context;
    public Map<Integer, View> views = new LinkedHashMap();
    public AlertDialog dialog;
    public SessionManager sessionManager;
    /**
     * Default permission set; requestCameraPermissions replaces it with the set that matches the
     * platform level before each request.
     */
    public String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult; both read this one
     * field, so the two always agree.
     */
    public int requestCode;
    /**
     * Set true when the permission callback opens the scanner, and false when the first permission
     * result is -1.
     */
    public boolean permissionsGranted;

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires. Every scan launch in this class uses it, and its results
     * arrive in onQrScanResult.
     */
    public final ActivityResultLauncher<Intent> qrScanActivityLauncher = registerForActivityResult(new StartActivityForResult(), result -> onQrScanResult(this, result));

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_dialog);
        this.context = this;
        // sessionManager must be set here before any button can be pressed; submitManualCode and
        // handleScanResult throw an uninitialized-property exception without it.
        SessionManager instance = SessionManager.getInstance(this.context);
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(mContext)");
        this.sessionManager = instance;
        AlertDialog.Builder dialogTitleBuilder = new AlertDialog.Builder(this);
        dialogTitleBuilder.setTitle(getString(R.string.label_activation_alert));
        // Back presses and outside touches cannot dismiss the dialog, so the user must submit,
        // exit or scan.
        dialogTitleBuilder.setCancelable(false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(17);
        final EditText input = new EditText(this);
        input.setInputType(1);
        input.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1.0f));
        final ImageView qrCode = new ImageView(this);
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(-2, -2);
        lParam.leftMargin = 8;
        lParam.rightMargin = 8;
        qrCode.setLayoutParams(lParam);
        qrCode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_qr_code));
        layout.addView(input);
        layout.addView(qrCode);
        dialogTitleBuilder.setView(layout);
        qrCode.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                SubscriptionDialogActivity.startQrScan(SubscriptionDialogActivity.this, it);
            }
        });
        dialogTitleBuilder.setPositiveButton(getString(R.string.label_submit), new DialogInterface.OnClickListener() {
            @Override
           public final void onClick(DialogInterface dialog, int which) {
               SubscriptionDialogActivity.submitManualCode(input, SubscriptionDialogActivity.this, dialog, which);
           }
        });
        dialogTitleBuilder.setNegativeButton(getString(R.string.label_exit), new DialogInterface.OnClickListener() {
           public final void onClick(DialogInterface dialog, int which) {
               SubscriptionDialogActivity.exitApp(SubscriptionDialogActivity.this, dialog, which);
            }
        });
        // Kept in a field so handleScanResult and onBackPressed can dismiss it before the activity
        // finishes.
        this.dialog = dialogTitleBuilder.create();
        Intrinsics.checkNotNull(this.dialog);
        this.dialog.show();
    }

    /**
     * On API 23 and above, the scanner opens only when Utils reports the camera and storage
     * permissions as held; otherwise they are requested and the scan waits for
     * onRequestPermissionsResult. Older platforms grant permissions at install time, so the
     * scanner opens directly there. Every launch path sets the "is_subscription" extra.
     */
    public static final void startQrScan(SubscriptionDialogActivity this$0, View it) {
        Intent intent;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Utils.checkCameraAndStoragePermissions(this$0)) {
                this$0.requestCameraPermissions();
                // Returns without scanning; onRequestPermissionsResult opens the scanner itself
                // once the user answers.
                return;
            }
            intent = new Intent(this$0, QRCodeScannerActivity.class);
            intent.putExtra("is_subscription", true);
            this$0.qrScanActivityLauncher.launch(intent);
            return;
        }
        intent = new Intent(this$0, QRCodeScannerActivity.class);
        intent.putExtra("is_subscription", true);
        this$0.qrScanActivityLauncher.launch(intent);
    }

    /**
     * Accepts the typed code only if it is non-empty and shorter than 100 characters. For example,
     * a 99-character code is stored and returned, while an empty or 100-character code is
     * rejected.
     */
    public static final void submitManualCode(EditText input, SubscriptionDialogActivity this$0, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(input, "$input");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        String manualCode = input.getText().toString();
        if (!TextUtils.isEmpty(manualCode) && manualCode.length() < 100) {
            SessionManager manager = this$0.sessionManager;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                manager = null;
            }
            // Stored before finishing so the caller can read the code from SessionManager once it
            // sees the register_device result.
            manager.setString("subscription_code", manualCode);
            Intent intent = new Intent();
            intent.putExtra("register_device", true);
            this$0.setResult(-1, intent);
            this$0.finish();
            return;
        }
        // Clicking an AlertDialog button dismisses the dialog, so on rejection the activity is
        // recreated to build and show a fresh one; the typed text is not kept.
        this$0.recreate();
        Toast.makeText(this$0, this$0.getString(R.string.toast_some_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Closes the dialog, starts MainActivity with the "exitApp" extra and the given flags, and
     * finishes this activity without setting a result.
     */
    public static final void exitApp(SubscriptionDialogActivity this$0, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        dialogInterface.dismiss();
        Intent intent = new Intent(this$0.context, MainActivity.class);
        intent.setFlags(335577088);
        intent.putExtra("exitApp", true);
        this$0.startActivity(intent);
        this$0.finish();
    }

    /**
     * Called by the launcher when the scanner returns. A result without a data Intent only logs
     * and leaves the dialog open.
     */
    public static final void onQrScanResult(SubscriptionDialogActivity this$0, ActivityResult it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Log.e("SubscriptionDialog", ":qrScanActivityLauncher");
        if (it != null && it.getData() != null) {
            Log.e("SubscriptionDialog", ":qrScanActivityLauncher : Result and Data NOT NULL");
            int resultCode = it.getResultCode();
            Intent data = it.getData();
            Intrinsics.checkNotNull(data);
            Intrinsics.checkNotNullExpressionValue(data, "result.data!!");
            this$0.handleScanResult(resultCode, data);
        } else {
            Log.e("SubscriptionDialog", ":qrScanActivityLauncher : Result and Data NULL");
        }
    }

    /**
     * Only result code -1 together with a "qr_code_data" string completes activation. A -1 result
     * without that extra returns silently, and any other code only logs, so in both cases the
     * dialog stays up for another try.
     */
    public final void handleScanResult(int resultCode, Intent data) {
        if (resultCode == -1) {
            Log.e("SubscriptionDialog", ":qrScanActivityLauncher : Result OK");
            Log.e("SubscriptionDialog", ":qrScanActivityLauncher : Data NOT NULL");
            if (data.getStringExtra("qr_code_data") != null) {
                Log.e("SubscriptionDialog", ":qrScanActivityLauncher : qr_code_data NOT NULL");
                SessionManager manager = this.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                    manager = null;
                }
                manager.setString("subscription_code", data.getStringExtra("qr_code_data"));
                Intent intent = new Intent();
                intent.putExtra("register_device", true);
                setResult(-1, intent);
                // Dismissed before finishing so the dialog window closes together with the
                // activity.
                if (this.dialog != null) {
                    Intrinsics.checkNotNull(this.dialog);
                    if (this.dialog.isShowing()) {
                        Intrinsics.checkNotNull(this.dialog);
                        this.dialog.dismiss();
                    }
                }
                finish();
                return;
            }
            return;
        }
        Log.e("SubscriptionDialog", ":qrScanActivityLauncher : Result NOT OK");
    }

    public final void requestCameraPermissions() {
        // When Utils.isTiramisu() is true, READ_MEDIA_IMAGES takes the place of the two
        // external-storage permissions.
        if (Utils.isTiramisu()) {
            this.permissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};
        } else {
            this.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        }
        // The answer comes back through onRequestPermissionsResult with this same request code.
        ActivityCompat.requestPermissions(this, this.permissions, this.requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted reflects only the first entry of grantResults, where 0 means granted; for
        // example, results [0, -1] still count as granted here.
        boolean granted = false;
        // Callbacks for any other request code go to super and are otherwise ignored.
        if (requestCode == this.requestCode) {
            if (!(grantResults.length == 0) && grantResults[0] == 0) {
                granted = true;
            }
            if (granted) {
                // The scanner opens only if the permissions requested above are all granted.
                if (Utils.checkCameraAndStoragePermissions(this)) {
                    this.permissionsGranted = true;
                    Intent intent = new Intent(this, QRCodeScannerActivity.class);
                    intent.putExtra("is_subscription", true);
                    this.qrScanActivityLauncher.launch(intent);
                }
            } else if (grantResults.length > 0 && grantResults[0] == -1) {
                // an interrupted request delivers empty results
                this.permissionsGranted = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Dismisses the dialog if it is showing, then closes the activity without setting a
        // result, so the caller sees no register_device extra.
        if (this.dialog != null) {
            Intrinsics.checkNotNull(this.dialog);
            if (this.dialog.isShowing()) {
                Intrinsics.checkNotNull(this.dialog);
                this.dialog.dismiss();
            }
        }
        finish();
        super.onBackPressed();
    }
}
