package com.school.optimize.activities

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.school.optimize.R
import com.school.optimize.utils.Constants
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import org.json.JSONObject
import unnamed.AppDialog

class LoginActivity : AppCompatActivity() {
    lateinit var context: Context

    lateinit var sessionManager: SessionManager

    private var qrScanActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.e(mTag, ":qrScanActivityLauncher")
        if (result != null && result.data != null) {
            Log.e(mTag, ":qrScanActivityLauncher : Result and Data NOT NULL")
            val data = result.data

            if (data!!.getStringExtra("qr_code_data") != null) {
                Log.e(mTag, "QR code scanned data received")
                val scannedResult: String = data.getStringExtra("qr_code_data").toString()

                if (!TextUtils.isEmpty(scannedResult)) {
                    if (scannedResult.startsWith("{") && scannedResult.endsWith("}")) {
                        val scannedResultObject = JSONObject(scannedResult)

                        if (Utils.contains(scannedResultObject, "apiUrl")) {
                            sessionManager.setString(
                                "scanBaseUrl",
                                scannedResultObject.getString("apiUrl")
                            )

                            Constants.setServiceUrl(Utils.getServiceUrl())
                        }
                        val email = if (Utils.contains(scannedResultObject, "email")) {
                            scannedResultObject.getString("email")
                        } else {
                            ""
                        }
                        val iv = if (Utils.contains(scannedResultObject, "iv")) {
                            scannedResultObject.getString("iv")
                        } else {
                            ""
                        }

                        Log.e(mTag, "API Base URL : ${sessionManager.getString("scanBaseUrl")}")

                        val encryptedData =
                            if (Utils.contains(scannedResultObject, "encryptedData")) {
                                scannedResultObject.getString("encryptedData")
                            } else {
                                ""
                            }

                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(iv) && !TextUtils.isEmpty(
                                encryptedData
                            )
                        ) {
                            findViewById<EditText>(R.id.et_user_name).setText(email)
                            login(iv, encryptedData)
                        }
                    }
                }
            }
        } else {
            Log.e(mTag, ":qrScanActivityLauncher : Result and Data NULL")
        }
    }

    lateinit var llSuccessEmail: LinearLayout
    lateinit var llFailedEmail: LinearLayout
    lateinit var llForgotPassword: LinearLayout
    var alertDialogForgotPwd: AppDialog? = null
    var messageDialog: AppDialog? = null

    fun showChangeThemeDialog() {
        val alertDialogChangeTheme = AppDialog(context)
        alertDialogChangeTheme.setContentView(R.layout.dialog_change_theme)
        alertDialogChangeTheme.setCancelable(false)

        val llOrangeTheme = alertDialogChangeTheme.findViewById<LinearLayout>(R.id.ll_orange_theme)!!
        val llBlueTheme = alertDialogChangeTheme.findViewById<LinearLayout>(R.id.ll_blue_theme)!!
        val llGreenTheme = alertDialogChangeTheme.findViewById<LinearLayout>(R.id.ll_green_theme)!!

        val rbOrangeTheme = alertDialogChangeTheme.findViewById<RadioButton>(R.id.rb_orange_theme)!!
        val rbBlueTheme = alertDialogChangeTheme.findViewById<RadioButton>(R.id.rb_blue_theme)!!
        val rbGreenTheme = alertDialogChangeTheme.findViewById<RadioButton>(R.id.rb_green_theme)!!
        val ivCloseChangeTheme =
            alertDialogChangeTheme.findViewById<ImageView>(R.id.iv_close_theme_popup)!!

        ivCloseChangeTheme.setOnClickListener { onCloseChangeThemeClick(alertDialogChangeTheme, it) }

        when (sessionManager.getInt("themeType")) {
            0 -> {
                rbOrangeTheme.setChecked(false)
                rbBlueTheme.setChecked(true)
                rbGreenTheme.setChecked(false)
            }

            2 -> {
                rbOrangeTheme.setChecked(false)
                rbBlueTheme.setChecked(false)
                rbGreenTheme.setChecked(true)
            }

            else -> {
                rbOrangeTheme.setChecked(true)
                rbBlueTheme.setChecked(false)
                rbGreenTheme.setChecked(false)
            }
        }

        //orange theme
        rbOrangeTheme.setOnCheckedChangeListener { button, isChecked ->
            onOrangeThemeCheckedChange(
                this,
                rbGreenTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                button,
                isChecked
            )
        }

        llOrangeTheme.setOnClickListener {
            onOrangeThemeClick(
                this,
                rbOrangeTheme,
                rbGreenTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                it
            )
        }

        //blue theme
        rbBlueTheme.setOnCheckedChangeListener { button, isChecked ->
            onBlueThemeCheckedChange(
                this,
                rbOrangeTheme,
                rbGreenTheme,
                alertDialogChangeTheme,
                button,
                isChecked
            )
        }

        llBlueTheme.setOnClickListener {
            onBlueThemeClick(
                this,
                rbOrangeTheme,
                rbGreenTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                it
            )
        }

        //Green theme
        rbGreenTheme.setOnCheckedChangeListener { button, isChecked ->
            onGreenThemeCheckedChange(
                this,
                rbOrangeTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                button,
                isChecked
            )
        }

        llGreenTheme.setOnClickListener {
            onGreenThemeClick(
                this,
                rbOrangeTheme,
                rbGreenTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                it
            )
        }

        alertDialogChangeTheme.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Set the width and height of the dialog
        alertDialogChangeTheme.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        alertDialogChangeTheme.window!!.setGravity(Gravity.CENTER)
        alertDialogChangeTheme.show()
    }

    fun showMessageDialog(
        dialogHeaderText: String,
        message: String,
        secondOnClickListener: View.OnClickListener,
        firstOnClickListener: View.OnClickListener
    ) {
        messageDialog = AppDialog(this)
        messageDialog!!.setCancelable(false)
        val view: View =
            LayoutInflater.from(this).inflate(
                R.layout.message_dialog,
                findViewById<FrameLayout>(R.id.ll_login), false
            )

        messageDialog!!.setContentView(view)
        val tvDialogTitle = view.findViewById<TextView>(R.id.tv_dialog_title)
        val tvDialogMessage = view.findViewById<TextView>(R.id.tv_dialog_message)
        val tvDialogCancel = view.findViewById<TextView>(R.id.tv_dialog_cancel)
        val tvDialogOk = view.findViewById<TextView>(R.id.tv_dialog_ok)
        val llCommonDialog = view.findViewById<LinearLayout>(R.id.ll_common_dialog)

        tvDialogTitle!!.setText(dialogHeaderText)
        tvDialogMessage!!.setText(message)

        tvDialogOk.setOnClickListener(firstOnClickListener)
        tvDialogCancel.setOnClickListener(secondOnClickListener)


        when (sessionManager.getInt("themeType")) {
            0 -> {
                tvDialogTitle.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.header_background_blue
                )

                tvDialogCancel.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_blue)

                tvDialogOk.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_blue)

                llCommonDialog.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_blue)
            }

            2 -> {
                tvDialogTitle.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.header_background_green
                )

                tvDialogCancel.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_green)

                tvDialogOk.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_green)

                llCommonDialog.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_green)
            }

            else -> {
                tvDialogTitle.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.header_background_orange
                )

                tvDialogCancel.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_orange)

                tvDialogOk.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_orange)

                llCommonDialog.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_orange)
            }
        }
        val window = messageDialog!!.window
        window?.let {
            // Set background to transparent to remove default Dialog background
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Set dialog size as per the content
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            ) // Center the dialog

            window.setGravity(Gravity.CENTER)
        }
        // Show the dialog
        if (!isFinishing && !isDestroyed) {
            messageDialog!!.show()
        }
    }

    fun showForgotPasswordDialog() {
        try {
            alertDialogForgotPwd = AppDialog(context)
            alertDialogForgotPwd!!.setContentView(R.layout.dialog_forgot_password)
            alertDialogForgotPwd!!.setCancelable(false)
            val etEmail = alertDialogForgotPwd!!.findViewById<EditText>(R.id.ed_email)!!

            val tvSend = alertDialogForgotPwd!!.findViewById<Button>(R.id.btn_send)
            val ivCloseForgotPwd =
                alertDialogForgotPwd!!.findViewById<ImageView>(R.id.iv_close_forgot_pw)!!
            llForgotPassword = alertDialogForgotPwd!!.findViewById<LinearLayout>(R.id.ll_forgot_password)!!
            llSuccessEmail = alertDialogForgotPwd!!.findViewById<LinearLayout>(R.id.ll_success_message)!!
            val tvSuccessEmail = alertDialogForgotPwd!!.findViewById<TextView>(R.id.tv_forgot_pwd_email_success)
            llFailedEmail = alertDialogForgotPwd!!.findViewById<LinearLayout>(R.id.ll_failed_message)!!
            val tvTitleForgotPassword =
                alertDialogForgotPwd!!.findViewById<TextView>(R.id.tv_title_forgot_password_rv)
            val tvMessageForgotPassword =
                alertDialogForgotPwd!!.findViewById<TextView>(R.id.tv_message_forgot_password_rv)

            val tvCancel = alertDialogForgotPwd!!.findViewById<Button>(R.id.btn_cancel)

            val ivUserName = alertDialogForgotPwd!!.findViewById<ImageView>(R.id.iv_forgot_email)!!
            val ivEmail = alertDialogForgotPwd!!.findViewById<ImageView>(R.id.iv_forgot_send_email)!!

            val horizontalLine = alertDialogForgotPwd!!.findViewById<View>(R.id.view_forgot_email)!!

            llSuccessEmail.visibility = View.GONE
            llFailedEmail.visibility = View.GONE

            when (sessionManager.getInt("themeType")) {
                0 -> {
                    tvSend!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_blue)

                    tvCancel!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_blue)
                    tvMessageForgotPassword!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        )
                    )
                    ivUserName.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivEmail.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivCloseForgotPwd.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    horizontalLine.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        )
                    )
                }

                2 -> {
                    tvSend!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_green)

                    tvCancel!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_green)
                    tvMessageForgotPassword!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        )
                    )
                    ivUserName.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivEmail.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivCloseForgotPwd.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    horizontalLine.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        )
                    )
                }

                else -> {
                    tvSend!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_orange)

                    tvCancel!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_orange)
                    tvMessageForgotPassword!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        )
                    )
                    ivUserName.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivEmail.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivCloseForgotPwd.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    horizontalLine.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        )
                    )
                }
            }

            ivCloseForgotPwd.setOnClickListener { onCloseForgotPasswordClick(this, it) }

            tvSend.setOnClickListener { onSendForgotPasswordClick(etEmail, this, tvSuccessEmail, it) }

            tvCancel.setOnClickListener { onCancelForgotPasswordClick(this, it) }

            alertDialogForgotPwd!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Set the width and height of the dialog
            alertDialogForgotPwd!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            alertDialogForgotPwd!!.window!!.setGravity(Gravity.CENTER)
            alertDialogForgotPwd!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    companion object {
        private const val mTag = "LoginActivity"
    }
}
