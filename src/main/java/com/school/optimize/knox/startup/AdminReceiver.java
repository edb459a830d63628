/*
 * Receives Android device-admin lifecycle callbacks: enabling, disabling and password changes each
 * call report with the same fixed label, while a disable request returns a warning text.
 */
package com.school.optimize.knox.startup;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/** Device admin receiver. */
public final class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(@NonNull Context context, @NonNull Intent intent) {
        report(context, "Super Kiosk");
    }

    /**
     * The system shows this returned text to the user before confirming deactivation.
     */
    @NonNull
    @Override
    public CharSequence onDisableRequested(@NonNull Context context, @NonNull Intent intent) {
        return "disable warning";
    }

    @Override
    public void onDisabled(@NonNull Context context, @NonNull Intent intent) {
        report(context, "Super Kiosk");
    }

    /**
     * Passes the same label as onEnabled and onDisabled, so report cannot tell these three events
     * apart by its argument.
     */
    @Override
    public void onPasswordChanged(@NonNull Context context, @NonNull Intent intent) {
        report(context, "Super Kiosk");
    }

    // Does nothing.
    public final void report(@NonNull Context context, @NonNull String adminAction) {
    }
}
