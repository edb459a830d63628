/*
 * Welcome screen that explains device-owner setup before the user reaches login or the main
 * screen. onCreate reads the is_first_launch flag, which is later passed on to the next screen.
 * onResume re-applies theme colours from the session's themeType. Continue moves on only when
 * Device reports the app is the owner; otherwise it shows a dialog and the user stays here. Skip
 * moves on unconditionally, and tapping the ADB command copies it to the clipboard. The click
 * handlers sit in the companion object and reach the instance's private members through the
 * activity argument.
 */
package com.school.optimize.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.school.optimize.R
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import com.school.optimize.engine.Device

class OwnerWelcomeActivity : AppCompatActivity() {

    private lateinit var appContext: Context
    private lateinit var sessionManager: SessionManager

    /**
     * Passed unchanged to whichever screen navigateToNextScreen opens.
     */
    private var isFirstLaunch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeTheme(this)
        setContentView(R.layout.activity_owner_welcome)

        appContext = this
        sessionManager = SessionManager.getInstance(appContext)

        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            // getBoolean returns false when the key is missing, so the flag stays false unless the
            // extra is explicitly true.
            isFirstLaunch = extras!!.getBoolean("is_first_launch")
        }

        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
        Utils.setStatusBarColor(this)
        // Runs on every resume, not only on create, so a theme change made while the screen was in
        // the background shows on return.
        applyThemeColors()
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.tv_app_help_link).setOnClickListener {
            onAppHelpLinkClicked(this)
        }
        findViewById<Button>(R.id.btn_continue).setOnClickListener {
            onContinueClicked(this)
        }
        findViewById<TextView>(R.id.btn_skip).setOnClickListener {
            onSkipClicked(this)
        }
        findViewById<TextView>(R.id.tv_adb_shell_command).setOnClickListener {
            onAdbCommandClicked(this)
        }
    }

    private fun navigateToNextScreen() {
        val intent: Intent
        // Both the logged-in flag and a non-empty stored token are needed for MainActivity. A true
        // flag with an empty token still leads to LoginActivity.
        if (sessionManager.getBoolean("is_logged_in") && !TextUtils.isEmpty(sessionManager.getString("token"))) {
            intent = Intent(this, MainActivity::class.java)
        } else {
            intent = Intent(this, LoginActivity::class.java)
        }
        intent.putExtra("is_first_launch", isFirstLaunch)
        // NEW_TASK together with CLEAR_TASK starts the target as the only activity in a fresh
        // task, so Back cannot return to this welcome screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun applyThemeColors() {
        // themeType 0 is blue and 2 is green. Every other value, including one that was never
        // stored, falls through to the orange default.
        when (sessionManager.getInt("themeType")) {
            0 -> {
                findViewById<TextView>(R.id.tv_owner_title).setTextColor(ContextCompat.getColor(appContext, R.color.colorPrimaryBlue))
                findViewById<ImageView>(R.id.iv_owner_logo).setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.theme_logo_blue))
                findViewById<ImageView>(R.id.iv_owner_top_header).setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.login_header_blue))
                findViewById<Button>(R.id.btn_continue).background = ContextCompat.getDrawable(appContext, R.drawable.bg_button_blue)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_owner_title).setTextColor(ContextCompat.getColor(appContext, R.color.colorPrimaryGreen))
                findViewById<ImageView>(R.id.iv_owner_logo).setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.theme_logo_green))
                findViewById<ImageView>(R.id.iv_owner_top_header).setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.login_header_green))
                findViewById<Button>(R.id.btn_continue).background = ContextCompat.getDrawable(appContext, R.drawable.bg_button_green)
            }
            else -> {
                findViewById<TextView>(R.id.tv_owner_title).setTextColor(ContextCompat.getColor(appContext, R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_owner_logo).setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.theme_logo))
                findViewById<ImageView>(R.id.iv_owner_top_header).setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.login_header))
                findViewById<Button>(R.id.btn_continue).background = ContextCompat.getDrawable(appContext, R.drawable.bg_button_orange)
            }
        }
    }

    /**
     * The handlers are in the companion object and receive the activity explicitly. They can call
     * its private members because a companion object shares its class's private access.
     */
    companion object {
        fun onAppHelpLinkClicked(activity: OwnerWelcomeActivity) {
            val i = Intent(activity.appContext, WebViewActivity::class.java)
            i.putExtra("COLUMN_URL", "https://vendor.example/privacy-policy")
            activity.startActivity(i)
        }

        fun onContinueClicked(activity: OwnerWelcomeActivity) {
            // Checked again on every tap, so Continue works as soon as ownership has been granted
            // outside the app.
            if (Device.getInstance().isOwnerApp()) {
                activity.navigateToNextScreen()
            } else {
                // Uses the same themeType-to-logo mapping as applyThemeColors, so the dialog icon
                // matches the screen.
                var drawableId = R.drawable.theme_logo
                when (activity.sessionManager.getInt("themeType")) {
                    0 -> drawableId = R.drawable.theme_logo_blue
                    2 -> drawableId = R.drawable.theme_logo_green
                }
                val contextThemeWrapper = ContextThemeWrapper(activity.appContext, R.style.AlertDialogCustom)
                // The dialog cannot be cancelled, and OK only dismisses it, so the user stays on
                // this screen to finish owner setup or press Skip.
                AlertDialog.Builder(contextThemeWrapper)
                    .setTitle(activity.appContext.resources.getString(R.string.app_name))
                    .setMessage(activity.getString(R.string.please_set_device_owner))
                    .setCancelable(false)
                    .setPositiveButton(activity.appContext.resources.getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setIcon(drawableId)
                    .show()
            }
        }

        fun onSkipClicked(activity: OwnerWelcomeActivity) {
            activity.navigateToNextScreen()
        }

        fun onAdbCommandClicked(activity: OwnerWelcomeActivity) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text is the adb_owner_command string resource, which the user pastes into
            // a shell.
            val clip = ClipData.newPlainText("adb_shell_command", activity.getString(R.string.adb_owner_command))
            clipboard.setPrimaryClip(clip)
            Utils.showToast(activity.appContext, "ADB shell command copied to clipboard.")
        }
    }
}
